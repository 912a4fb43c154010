/*
 * One method per Event click type, plus onClose. There is no method for DISMISS.
 */
package com.solnorix.dialog.compact.callback;

/**
 * Clicks and closing of a compact DialogActivity.
 */
public interface DialogCallback {
    void onCenterClick();

    void onLeftClick();

    void onRightClick();

    void onSingleClick();

    void onClose();
}
