/*
 * Single-method callback run once a tip has been confirmed or skipped.
 */
package com.solnorix.etc.module.cancelcard.helper;

public interface ConfirmCallback {

    void onConfirmed();
}
