/*
 * Starts the check flow. It sets cardTypeGoTo to "StepCheckObu" on the shared view model, then
 * adds the card-selection fragment to the container.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etccommon.helper.addFragment
import com.solnorix.obu.ui.AppResources.IdRes
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

class ObuCheckActivity : BaseObuActivity() {
    override fun initData() {
        super.initData()
        obuTypeViewModel.cardTypeGoTo = "StepCheckObu"
        addFragment(ObuEtcCardSelectFragment(), IdRes.frag_container)
    }
}
