package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.mvp.MvpView;

/**
 * 更新提示
 */
public interface UpdateTipView extends MvpView {
  
  /**
   * 显示更新提示
   */
  void showUpdateTip();
}
