package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etccommon.util.addFragment
import com.solnorix.obu.ui.ObuResourceIds
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

/**
 * obu激活的入口
 */
class ObuOccupyActivity : BaseObuActivity() {
    override fun setupView() {
        super.setupView()
        // Set before any fragment is added, because channel selection posts this value as its next
        // step.
        obuTypeViewModel.cardTypeGoTo = "StepBluetoothGuide"
        addFragment(ObuTipFragment(), ObuResourceIds.Id.frag_container)
    }

}
