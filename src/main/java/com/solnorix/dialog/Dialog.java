/*
 * The only operation a button callback needs is closing the dialog.
 */
package com.solnorix.dialog;

/**
 * A dialog of this library as its button callbacks see it.
 */
public interface Dialog {
    void dismiss();
}
