/*
 * Hosts the prepaid withdraw fragment in the shared fragment-container layout. `analyseTransData`
 * reads the order id and type from the intent. `setupView` uses both to build the fragment, so it
 * relies on them being set first; `mOrderId` is `lateinit` and would throw otherwise. The type
 * also picks the title and the tracking alias, and activity results are passed on to the hosted
 * fragment.
 */
package com.solnorix.etc.module.debitcard.apply

import android.content.Intent
import android.view.View
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.PrepaidCardHelper
import com.solnorix.etc.module.debitcard.apply.fragment.PrepaidWithdrawFragment
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

@kotlin.Deprecated("流程由H5代替")
class PrepaidWithdrawActivity : BaseActivity() {
    companion object {}
    lateinit var mOrderId : String;
    private var transType = 0;
    private var fragment : PrepaidWithdrawFragment? = null;

    override fun getTitleResourceId() : Int {
        return if(PrepaidCardHelper.isStatusOne(transType)) R.string.title_modify_withdraw_amount else R.string.title_withdraw;
    }

    override fun analyseTransData(intent : Intent?) {
        super.analyseTransData(intent)
        this.mOrderId = intent?.getStringExtra("orderId") ?: ""
        // The type arrives as a string extra, and a missing one becomes "0"; a non-numeric value
        // makes `toInt` throw `NumberFormatException`.
        this.transType = (intent?.getStringExtra("type") ?: "0").toInt()
    }

    override fun setupView() {
        super.setupView()
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnTopDrawableAndText(R.drawable.icon_bill_contact, R.string.label_customer_service)
        setRightBtnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View?) {
                MbTrackHelper.trackTap(pageAlias, "contact_service")
                EtcHelper.contactCustomerService(mActivity)
            }
        });
        // The fragment is kept in a field so `onActivityResult` can forward results to it.
        fragment = PrepaidWithdrawFragment.newInstance(transType, mOrderId)
        addFragment(fragment!!, R.id.frag_container)
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The hosted fragment handles the results of the pages it opens
        fragment?.onActivityResult(requestCode, resultCode, data);
    }

    override fun getPageAlias() : String {
        // Type 1 maps to the modify alias; 0 and any other value fall back to "prepaid_withdraw".
        return when(this.transType) {
            0 -> "prepaid_withdraw"
            1 -> "prepaid_withdraw_modify"
            else -> "prepaid_withdraw"
        }
    }

    override fun getContentViewLayout() : Int {
        return R.layout.activity_common_fragment_container
    }
}
