/*
 * Dialog settings with two ways to build them. The empty constructor leaves every String null and
 * every int 0; the three-argument one sets only msg, goonStr and otherStr.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Texts, icon and buttons of the common cancel-flow dialog.
 */
public class CommonDialogConfigBean implements Serializable {
    public String title, msg, goonStr, otherStr, pic, tips, txt1, txt2, buttonTxt;
    public int tipsIcon, index, type;

    public CommonDialogConfigBean() {
    }

    public CommonDialogConfigBean(String msg, String goonStr, String otherStr) {
        this.msg = msg;
        this.goonStr = goonStr;
        this.otherStr = otherStr;
    }
}
