/*
 * Callback contract for dialog buttons: one method for a lone button, one each for left and right.
 */
package com.solnorix.dialog.button;

import android.view.View;

import com.solnorix.dialog.Dialog;

public interface ButtonCallback {
  /**
   * 点击单按钮
   */
  void onSingleClick(Dialog dialog, View which);

  /**
   * 点击左按钮
   */
  void onLeftClick(Dialog dialog, View which);

  /**
   * 点击右按钮
   */
  void onRightClick(Dialog dialog, View which);
}
