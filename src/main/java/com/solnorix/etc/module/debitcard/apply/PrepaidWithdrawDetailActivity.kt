/*
 * Shows a read-only breakdown of a withdraw account passed in as a serializable extra. `start` is
 * the entry point that puts the account under "account_info". `setupView` reads it back and fills
 * four amount fields through `EtcHelper.divideFormat2` with a second argument of 1. The confirm
 * text view only closes the page.
 */
package com.solnorix.etc.module.debitcard.apply

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.bean.PrepaidWithdrawAccount
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.phantom.plugin.etc.R

class PrepaidWithdrawDetailActivity : BaseActivity() {

    private var account: PrepaidWithdrawAccount? = null

    override fun setupView() {
        super.setupView()
        // A missing or null extra leaves `account` null, so the run block is skipped and the four
        // views keep their layout defaults.
        this.account = intent.getSerializableExtra("account_info") as PrepaidWithdrawAccount?
        account?.run {
            findViewById<TextView>(R.id.tv_use_balance)!!.text = EtcHelper.divideFormat2(this.balance, 1)
            findViewById<TextView>(R.id.tv_white_loan_amount)!!.text = EtcHelper.divideFormat2(this.whiteLoanAmount, 1)
            findViewById<TextView>(R.id.tv_pad_funded_amount)!!.text = EtcHelper.divideFormat2(this.padFundedAmount, 1)
            findViewById<TextView>(R.id.tv_coupon_amount)!!.text = EtcHelper.divideFormat2(this.actualCouponAmount, 1)
        }
    }

    override fun registerListeners() {
        super.registerListeners()
        // The confirm view only finishes the page; the click guard from
        // `PreventOverFastClickListener` stops rapid repeat taps.
        findViewById<TextView>(R.id.tv_ikonw)!!.setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(view: View?) {
                finish()
            }
        })
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_prepaid_withdraw_detail_kt
    }

    override fun getTitleResourceId(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun start(activity: Activity, account: PrepaidWithdrawAccount?) {
            val intent = Intent(activity, PrepaidWithdrawDetailActivity::class.java)
            // The key must match the one read in `setupView`, or the page opens with no amounts.
            intent.putExtra("account_info", account)
            activity.startActivity(intent)
        }
    }
}
