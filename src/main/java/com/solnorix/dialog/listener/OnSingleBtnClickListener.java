/*
 * Receives the dialog and the clicked view, so the handler can dismiss the dialog.
 */
package com.solnorix.dialog.listener;

import android.view.View;

import com.solnorix.dialog.AbsWLQQDialog;

public interface OnSingleBtnClickListener {
    void onSingleBtnClick(AbsWLQQDialog dialog, View view);
}
