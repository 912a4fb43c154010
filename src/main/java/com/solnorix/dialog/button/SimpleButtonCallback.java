/*
 * Base callback for two-button dialogs: left and right clicks default to no-ops, leaving
 * onSingleClick to subclasses.
 */
package com.solnorix.dialog.button;

import android.view.View;

import com.solnorix.dialog.Dialog;

public abstract class SimpleButtonCallback implements ButtonCallback {
  @Override
  public void onLeftClick(Dialog dialog, View v) {

  }

  @Override
  public void onRightClick(Dialog dialog, View v) {

  }
}
