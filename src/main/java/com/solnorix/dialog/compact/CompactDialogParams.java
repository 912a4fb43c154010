/*
 * Bundles the event id, the dialog texts and the bottom button count, fixed at construction.
 * Serialization also covers the nested DialogParams, which is Serializable.
 */
package com.solnorix.dialog.compact;

import com.solnorix.dialog.model.DialogParams;

import java.io.Serializable;

/**
 * What DialogActivity needs: the id its events carry, the texts, and how many bottom buttons.
 */
public class CompactDialogParams implements Serializable {
    public final String mDialogId;
    public final DialogParams mDialogParams;
    public final int mBottomBtnCount;

    public CompactDialogParams(String dialogId, DialogParams dialogParams, int bottomBtnCount) {
        mDialogId = dialogId;
        mDialogParams = dialogParams;
        mBottomBtnCount = bottomBtnCount;
    }
}
