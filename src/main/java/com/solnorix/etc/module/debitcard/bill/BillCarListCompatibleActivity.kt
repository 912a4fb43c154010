/*
 * Acts as a bridge: on a non-null intent it opens the order list through DebitNavigator and
 * finishes itself, and a null intent leaves it open.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Intent
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.apply.DebitNavigator
import com.solnorix.phantom.plugin.etc.R

class BillCarListCompatibleActivity : BaseActivity() {
    override fun analyseTransData(intent: Intent?) {
        intent?.let {
            DebitNavigator.openOrderList()
            this.finish()
        }

    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bridge
    }

    /**
     * Returns 0, so no title string resource is supplied.
     */
    override fun getTitleResourceId(): Int {
        return 0
    }
    companion object {

    }
}
