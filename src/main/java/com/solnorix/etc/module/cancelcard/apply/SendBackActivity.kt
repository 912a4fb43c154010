/*
 * Hosts a SendBackFragment under the express-information title for one cancel order. The order
 * number goes into the intent in start(), is read back under the same key in analyseTransData, and
 * setupView hands it to the fragment. Both the toolbar back button and the system back key run the
 * base behaviour, then always notify CancelNavigator that the flow went back.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.app.Activity
import android.content.Intent
import com.solnorix.etc.module.cancelcard.apply.fragment.SendBackFragment
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

class SendBackActivity : BaseActivity() {
    private var cancelOrderNo: String? = null
    private var sendBackFragment: SendBackFragment? = null

    override fun getContentViewLayout(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun getTitleResourceId(): Int {
        return R.string.title_fill_in_express_info
    }
    override fun analyseTransData(intent: Intent?) {
        // setupView creates the fragment from this field, so it must be filled first; a missing
        // extra passes null on to SendBackFragment.newInstance.
        cancelOrderNo = intent?.getStringExtra("trans_cancel_order")
    }
    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("SendBackActivity")
        sendBackFragment = SendBackFragment.newInstance(cancelOrderNo)
        addFragment(sendBackFragment!!, R.id.frag_container)
    }

    override fun barLeftClick() {
        super.barLeftClick()
        // Called after the base handling on every back press, not only in a particular service
        // mode; onBackPressed does the same.
        CancelNavigator.onFlowBack()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CancelNavigator.onFlowBack()
    }

    companion object {
        fun start(activity: Activity, cancelOrderNo:String?) {
            activity.startActivity(Intent(activity, SendBackActivity::class.java).apply {
                putExtra("trans_cancel_order", cancelOrderNo)
            })
        }
    }
}
