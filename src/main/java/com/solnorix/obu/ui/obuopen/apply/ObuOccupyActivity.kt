/*
 * Runs the base screen setup, stores a navigation target on the view model, then shows the tip
 * fragment in the container.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etccommon.util.addFragment
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

/**
 * obu激活的入口
 */
class ObuOccupyActivity : BaseObuActivity() {
    override fun initView() {
        super.initView()
        // Set before the fragment is added, so the target is already in place when the tip
        // fragment appears.
        obuTypeViewModel.cardTypeGoTo = "StepBluetoothGuide"
        addFragment(ObuTipFragment(), AppResources.IdRes.frag_container)
    }

}
