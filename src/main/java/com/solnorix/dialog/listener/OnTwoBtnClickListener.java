/*
 * Left and right clicks each receive the dialog, so the handler can dismiss it.
 */
package com.solnorix.dialog.listener;

import android.view.View;

import com.solnorix.dialog.AbsWLQQDialog;

public interface OnTwoBtnClickListener {
    void onLeftBtnClick(AbsWLQQDialog dialog, View view);

    void onRightBtnClick(AbsWLQQDialog dialog, View view);
}
