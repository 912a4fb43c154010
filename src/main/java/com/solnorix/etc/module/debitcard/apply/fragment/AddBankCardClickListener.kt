/*
 * Hands the fixed wallet add-bank-card route to EtcRouter2.openUrlInCurrent whenever the parent
 * PreventOverFastClickListener reports a click.
 */
package com.solnorix.etc.module.debitcard.apply.fragment

import android.view.View
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.widget.PreventOverFastClickListener

class AddBankCardClickListener internal constructor() : PreventOverFastClickListener() {

    override fun onPerformClick(v: View) {
        EtcRouter2.openUrlInCurrent("ymm://wallet/wallet_add_bankcard")
    }
}
