/*
 * Stores the marker "StepTest" in the shared type view model's cardTypeGoTo before adding the ETC
 * card selection fragment, so the fragment can read it on start.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etccommon.helper.addFragment
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

class ObuTestActivity : BaseObuActivity() {


    override fun initData() {
        super.initData()

        obuTypeViewModel.cardTypeGoTo = "StepTest"

        addFragment(
            ObuEtcCardSelectFragment(),
            AppResources.IdRes.frag_container
        )
    }
}
