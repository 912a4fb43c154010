/*
 * Hosts the service-fee confirmation step of card cancellation. start() puts the cancel order
 * number and a serializable PayOrderInfo into the intent, and analyseTransData reads them back
 * under the same keys. setupView then passes both values to a ConfirmMoneyFragment and keeps a
 * reference to it. Results for request code 10000 are forwarded to that fragment, and in mode four
 * both back paths also tell CancelNavigator that the flow went back.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.app.Activity
import android.content.Intent
import com.solnorix.etc.module.cancelcard.apply.fragment.ConfirmMoneyFragment
import com.solnorix.etc.module.cancelcard.bean.PayOrderInfo
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

class CommonConfirmMoneyActivity : BaseActivity() {

    override fun getContentViewLayout(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun getTitleResourceId(): Int {
        return R.string.service_fee
    }

    private var cancelOrderNo: String? = null
    private var payInfo: PayOrderInfo? = null
    /**
     * Kept so onActivityResult can send results to the fragment it created; null until setupView
     * runs, so results that arrive earlier are dropped by the safe call.
     */
    private var confirmFragment: ConfirmMoneyFragment? = null

    /**
     * setupView builds the fragment from these fields, so they must already be filled. A missing
     * extra leaves a field null, and the null is passed on to the fragment.
     */
    override fun analyseTransData(intent: Intent?) {
        cancelOrderNo = intent?.getStringExtra("trans_cancel_order")
        // The cast to a nullable type turns a missing extra into null, but an extra of another
        // type still throws ClassCastException.
        payInfo = intent?.getSerializableExtra("trans_common_pay_info") as PayOrderInfo?
    }

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("CommonConfirmMoneyActivity")
        confirmFragment = ConfirmMoneyFragment.newInstance(cancelOrderNo, payInfo)
        addFragment(confirmFragment!!, R.id.frag_container)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 10000 is passed on to the fragment; any other code stops at the
            // base activity handling above.
            10000 -> confirmFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun barLeftClick() {
        super.barLeftClick()
        // The toolbar back button reports to CancelNavigator only in mode four, after the base
        // handling has run; onBackPressed follows the same rule.
        if (ServiceModeChecker.isModeFour()) {
            CancelNavigator.onFlowBack()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (ServiceModeChecker.isModeFour()) {
            CancelNavigator.onFlowBack()
        }
    }

    companion object {
        fun start(activity: Activity, cancelOrderNo: String?, payInfo: PayOrderInfo?) {
            activity.startActivity(Intent(activity, CommonConfirmMoneyActivity::class.java).apply {
                putExtra("trans_cancel_order", cancelOrderNo)
                putExtra("trans_common_pay_info", payInfo)
            })
        }
    }
}
