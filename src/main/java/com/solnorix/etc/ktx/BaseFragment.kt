/*
 * Base fragment that inflates the layout given by generateLayoutId and then runs four overridable
 * hooks in a fixed order once the view exists.
 */
package com.solnorix.etc.ktx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnorix.etccommon.ui.CommonTrackableFragment
import com.solnorix.etccommon.util.isActivityFinished

/**
 * @Description: 通用基类的Fragment
 */
abstract class BaseFragment : CommonTrackableFragment() {
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    return inflater.inflate(generateLayoutId(), container, false)
  }

  /**
   * 生成layoutid
   */
  abstract fun generateLayoutId(): Int


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Arguments are parsed first so that setupView and later hooks can use them. Listeners are
    // registered last, after the views and the view-model-driven UI are in place.
    analyzeBundle()
    setupView()
    uiByViewModel()
    registerListener()
  }

  /**
   * 解析bundle
   */
  open fun analyzeBundle() {

  }

  /**
   * 设置view
   */
  open fun setupView() {
    // The return only leaves this base body, so an override that calls super still runs its own
    // code after it.
    if (isActivityFinished(activity)) {
      return
    }
  }

  /**
   * 根据viewmodel改造UI
   */
  open fun uiByViewModel() {

  }

  /**
   * 注册监听器
   */
  open fun registerListener() {

  }
}
