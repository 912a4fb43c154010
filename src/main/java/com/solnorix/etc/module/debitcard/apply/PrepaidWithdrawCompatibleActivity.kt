/*
 * A bridge page that hands its incoming intent to `PrepaidCardHelper.openWithdrawFromIntent` and
 * closes at once; with a null intent it stays open on the bridge layout.
 */
package com.solnorix.etc.module.debitcard.apply

import android.content.Intent
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.PrepaidCardHelper
import com.solnorix.phantom.plugin.etc.R

class PrepaidWithdrawCompatibleActivity: BaseActivity() {
    companion object {}

    override fun analyseTransData(intent : Intent?) {
        // Forwards the intent to the withdraw flow and closes this bridge page
        intent ?. apply {
            PrepaidCardHelper.openWithdrawFromIntent(this);
            finish();
        }

    }

    /**
     * Zero means no title resource is supplied for this transient page.
     */
    override fun getTitleResourceId() = 0;

    override fun getContentViewLayout() = R.layout.activity_bridge;
}
