/*
 * Shows a repayment-success screen whose only action, the done button, closes it; the layout,
 * title and tracking alias come from the overrides.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.phantom.plugin.etc.R

/**
 * 还款成功页面
 */
class BillPaySuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setupView() {
        super.setupView()
    }

    override fun registerListeners() {
        super.registerListeners()
        // Done finishes this activity, returning to whatever started it.
        findViewById<TextView>(R.id.btn_done)!!.setOnClickListener { finish() }
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bill_pay_success_kt
    }

    override fun getTitleResourceId(): Int {
        return R.string.summit_success_title
    }

    override fun getPageAlias(): String? {
        return "etc_bill_pay_success"
    }

    companion object {
        /**
         * Starts whatever the caller's intent targets, so the caller builds an intent aimed at
         * this class.
         */
        fun startActivity(c: Context, intent: Intent) {
            c.startActivity(intent)
        }
    }
}
