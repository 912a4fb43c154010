/*
 * Hosts BillItemListFragment and titles the screen from the billStatus intent extra, which the
 * fragment also reads from the same intent to filter its bills. setupView tracks the top-bar
 * exposure, wires the customer-service button, sets the title and then adds the fragment. The page
 * alias follows the same status.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.content.Intent
import android.view.View
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.utils.loadOnlineStyle
import com.solnorix.etc.widget.EtcCommonTopBar
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

/**
 * 已还账单、待还账单
 */
class BillItemListKtActivity : BaseActivity() {

    private lateinit var mFragment: BillItemListFragment
    /**
     * Holds "0" until setupView reads the intent. A missing extra becomes an empty string, which
     * sets no title and gets the finished-list alias.
     */
    private var billStatus = "0"

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bill_item_list_kt
    }

    override fun setupView() {
        super.setupView()

        val onlineConfig = loadOnlineStyle()
        if (onlineConfig != null) {
            findViewById<EtcCommonTopBar>(R.id.v_title_bar)!!.setOnlineConfig(onlineConfig)
        }
        // The same map is sent with the exposure event and with each tap of the right button, so
        // both events carry identical service fields.
        val parameters: MutableMap<String, Any> = HashMap<String, Any>()
        parameters["Service_Type"] = 8
        parameters["Service_Scene"] = ""
        MbTrackHelper.trackExposure(
                pageAlias, "ETCWeChat_Service",
                "top_area", parameters
        )
        // Rapid repeat taps are filtered by PreventOverFastClickListener before onPerformClick
        // opens customer service.
        findViewById<EtcCommonTopBar>(R.id.v_title_bar)!!.setRightBtnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(view: View) {
                MbTrackHelper.trackTapRegion(
                        pageAlias, "ETCWeChat_Service",
                        "top_area", parameters
                )
                EtcHelper.contactCustomerService(this@BillItemListKtActivity.mActivity)
            }
        })
        billStatus = intent?.getStringExtra("billStatus") ?: ""
        // 待还账单
        when (billStatus) {
            "0" -> {
                // Status "0" is the pending list and "1" the repaid list; any other value leaves
                // the title unset here.
                findViewById<EtcCommonTopBar>(R.id.v_title_bar)!!.setTopBarTitle(
                        mActivity.getString(
                                R.string.title_bill_wait_pay
                        )
                )
            }
            "1" -> {
                findViewById<EtcCommonTopBar>(R.id.v_title_bar)!!.setTopBarTitle(
                        mActivity.getString(
                                R.string.label_has_repay_bill
                        )
                )
            }
            else -> {
            }
        }
        mFragment = BillItemListFragment()
        addFragment(mFragment, R.id.frag_container)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 10000 are passed to the fragment. mFragment is lateinit,
        // so this relies on setupView having run first.
        if (requestCode == 10000) {
            mFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getPageAlias(): String {
        // Compares billStatus with "0": the pending list gets its own alias, and every other
        // status gets the finished-list alias.
        return when ("0") {
            billStatus -> {
                "etc_bill_wait_repay_list"
            }
            else -> {
                " etc_bill_finish_repay_list"
            }
        }
    }

    override fun getTitleResourceId(): Int {
        return R.string.wait_repay
    }

    companion object {
        /**
         * Starts whatever the caller's intent targets, so the caller must put the billStatus extra
         * in it.
         */
        fun startActivity(c: Context, intent: Intent) {
            c.startActivity(intent)
        }
    }

}
