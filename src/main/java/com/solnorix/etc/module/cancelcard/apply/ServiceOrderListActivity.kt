/*
 * Hosts ServiceOrderFragment in a generic fragment container under the service-order title.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.os.Bundle
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

class ServiceOrderListActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets CancelNavigator's flow flags to true and false before the base onCreate, so
        // anything that call runs already sees them. Every launch of this screen resets the flags
        // to these values.
        CancelNavigator.setFlowFlags(true, false)
        super.onCreate(savedInstanceState)
    }

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("ServiceOrderListActivity")
        addFragment(ServiceOrderFragment(), R.id.frag_container)
    }

    override fun getContentViewLayout(): Int = R.layout.activity_common_fragment_container

    override fun getTitleResourceId() = R.string.title_service_order


}
