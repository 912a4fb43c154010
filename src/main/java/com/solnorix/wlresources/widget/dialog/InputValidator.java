/*
 * Receives the current input on each positive press; true runs the positive listener and closes
 * the dialog.
 */
package com.solnorix.wlresources.widget.dialog;

/**
 * Checks the text typed into an HcbDialog; returning false keeps the dialog open.
 */
public interface InputValidator {
    boolean validate(CharSequence input);
}
