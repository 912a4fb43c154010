/*
 * Acts as a bridge page: it opens the prepaid recharge page with the source taken from the
 * etc_recharge_source extra, then finishes at once.
 */
package com.solnorix.etc.module.debitcard.apply

import android.content.Intent
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.PrepaidCardHelper as PrepaidHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 跳转预付卡充值页的中转页
 */
class PrepaidRechargeCompatibleActivity : BaseActivity() {


    override fun analyseTransData(intent: Intent?) {
        // With a null intent, nothing is opened and the page does not finish here.
        if (null != intent) {
            // The source stays an empty string when the extra is missing or reading it throws.
            var source = ""
            try {
                // Reads from getIntent() rather than from the intent parameter.
                val data = getIntent().getStringExtra("etc_recharge_source")
                if (null != data) {
                    source = data
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PrepaidHelper.openRechargePage(source)
            finish()
        }
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bridge
    }

    override fun getTitleResourceId(): Int {
        return 0
    }

    companion object {

    }
}
