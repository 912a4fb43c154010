/*
 * Base callback for single-button dialogs: onSingleClick defaults to a no-op.
 */
package com.solnorix.dialog.button;

import android.view.View;

import com.solnorix.dialog.Dialog;

public abstract class SingleButtonCallback implements ButtonCallback {
  @Override
  public void onSingleClick(Dialog dialog, View v) {

  }
}
