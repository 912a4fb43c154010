/*
 * Hosts the express-information form of the cancellation flow. start() puts the cancel order
 * number in the intent, analyseTransData reads it back under the same key, and setupView passes it
 * to a ReceiveFragment. Both the toolbar back button and the system back key run the base
 * behaviour and then always call CancelNavigator.onFlowBack, unlike the fee screen, which does so
 * only in mode four.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.app.Activity
import android.content.Intent
import com.solnorix.etc.module.cancelcard.apply.fragment.ReceiveFragment
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

class ReceiverActivity : BaseActivity() {

    private var cancelOrderNo: String? = null
    private var receiveFragment: ReceiveFragment? = null

    override fun getContentViewLayout(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun getTitleResourceId(): Int {
        return R.string.title_fill_in_express_info
    }

    override fun analyseTransData(intent: Intent?) {
        // A missing extra leaves cancelOrderNo null, and ReceiveFragment.newInstance then receives
        // that null unchanged.
        cancelOrderNo = intent?.getStringExtra("trans_cancel_order")
    }

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("ReceiverActivity")
        receiveFragment = ReceiveFragment.newInstance(cancelOrderNo)
        addFragment(receiveFragment!!, R.id.frag_container)
    }

    override fun barLeftClick() {
        super.barLeftClick()
        // This runs after the base handling, for every back press, and matches onBackPressed, so
        // the flow is told either way.
        CancelNavigator.onFlowBack()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CancelNavigator.onFlowBack()
    }

    companion object {
        fun start(activity: Activity, cancelOrderNo: String?) {
            activity.startActivity(Intent(activity, ReceiverActivity::class.java).apply {
                putExtra("trans_cancel_order", cancelOrderNo)
            })
        }
    }
}
