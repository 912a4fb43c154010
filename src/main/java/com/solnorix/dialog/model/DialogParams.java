/*
 * Carries a dialog's texts and look. The four-argument constructor sets the single-button text,
 * and the five-argument one sets the left and right texts; the unused texts stay null.
 */
package com.solnorix.dialog.model;

import java.io.Serializable;

/**
 * Texts and look of a dialog with one or two buttons.
 */
public class DialogParams implements Serializable {
    public CharSequence title;
    public CharSequence content;
    public DialogLevel level;
    public String singleBtnTxt;
    public String leftBtnTxt;
    public String rightBtnTxt;
    /**
     * Passed to setTextSize, which reads it in scaled pixels. The default is 15.
     */
    public float mContentTextSize = 15f;
    /**
     * showTitle, titleBold and showCloseBtn are only read and written through getters and setters
     * here. AbsWLQQDialog hides the close button and shows the title based on its text alone.
     */
    private boolean showTitle;
    private boolean titleBold = true;
    private boolean showCloseBtn;

    public DialogParams(CharSequence title, CharSequence content, DialogLevel level, String singleBtnTxt) {
        this.title = title;
        this.content = content;
        this.level = level;
        this.singleBtnTxt = singleBtnTxt;
    }

    public DialogParams(CharSequence title, CharSequence content, DialogLevel level, String leftBtnTxt, String rightBtnTxt) {
        this.title = title;
        this.content = content;
        this.level = level;
        this.leftBtnTxt = leftBtnTxt;
        this.rightBtnTxt = rightBtnTxt;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isTitleBold() {
        return titleBold;
    }

    public void setTitleBold(boolean titleBold) {
        this.titleBold = titleBold;
    }

    public boolean isShowCloseBtn() {
        return showCloseBtn;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        this.showCloseBtn = showCloseBtn;
    }
}
