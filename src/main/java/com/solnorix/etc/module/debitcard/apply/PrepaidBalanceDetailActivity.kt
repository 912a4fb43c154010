/*
 * Shows a prepaid account's balance breakdown on a dialog-style page that its one button closes.
 * setupView reads the PrepaidBaseBean from the account_info extra and fills one TextView per
 * amount. It formats balance, advance and opening fee through the card helper, and the freeze and
 * transaction amounts through divideFormat2.
 */
package com.solnorix.etc.module.debitcard.apply

import android.view.View
import android.widget.TextView
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.PrepaidCardHelper as PrepaidHelper
import com.solnorix.etc.module.home.bean.PrepaidBaseBean
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.phantom.plugin.etc.R

/**
 * 预付卡账户余额弹框页
 */
class PrepaidBalanceDetailActivity : BaseActivity() {

    private var balanceBean: PrepaidBaseBean? = null

    override fun getTitleResourceId(): Int {
        return R.string.charge_failed
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_recharge_balance_detail_kt
    }

    override fun setupView() {
        super.setupView()

        val intent = getIntent()
        // The cast is non-null, so the page needs the extra to be present. The local below shadows
        // the field as a non-null value.
        balanceBean = intent?.getSerializableExtra("account_info") as PrepaidBaseBean

        val balanceBean = balanceBean!!

        findViewById<TextView>(R.id.tv_balance)!!.text = PrepaidHelper.formatAmount(balanceBean.balance)
        // These two amounts go through divideFormat2 with 1L, while the advance and the fee below
        // use formatAmount. Both kinds of result fill the fee_amount format.
        findViewById<TextView>(R.id.tv_deduction_amount)!!.text = getString(R.string.fee_amount,
                EtcHelper.divideFormat2(balanceBean.currentFreezeAmount, 1L))
        findViewById<TextView>(R.id.tv_withdrawal_amount)!!.text = getString(R.string.fee_amount,
                EtcHelper.divideFormat2(balanceBean.transactionAmount, 1L))

        findViewById<TextView>(R.id.tv_loan_amount)!!.text = getString(R.string.fee_amount,
                PrepaidHelper.formatAmount(balanceBean.padFundedAmount))
        findViewById<TextView>(R.id.tv_open_fee_amount)!!.text = getString(R.string.fee_amount,
                PrepaidHelper.formatAmount(balanceBean.openAccountFee))
        // The available balance is turned to a plain string first, so a BigDecimal never shows in
        // exponent form. It is shown without the fee_amount format.
        findViewById<TextView>(R.id.tv_use_balance)!!.text = EtcHelper.divideFormat2(balanceBean.availabilityBalance.toPlainString(), 1L)
    }

    override fun registerListeners() {
        super.registerListeners()
        findViewById<TextView>(R.id.tv_ikonw)!!.setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View?) {
                finish()
            }
        })
    }

    companion object {

    }
}
