/*
 * Shows a tip screen with a title and a next button. Tapping the button sets the view model's
 * stepType to "StepSelectChannel", so whatever observes that step can move the flow forward.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.view.View
import android.widget.TextView
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment

class ObuTipFragment : BaseObuFragment() {
    override fun generateLayoutId(): Int = AppResources.LayoutRes.fragment_obu_tip
    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<TextView>(AppResources.IdRes.tvTitle)!!.text = "OBU安装步骤"
        requireView().findViewById<TextView>(AppResources.IdRes.btnNext)!!.setOnClickListener(object :
            android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                // postValue queues the value for the main thread, so observers receive it after
                // this click handler returns.
                obuOccupyViewModel.stepType.postValue("StepSelectChannel")
            }
        })
    }
}
