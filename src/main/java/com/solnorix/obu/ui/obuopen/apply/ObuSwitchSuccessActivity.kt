/*
 * Rebuilds an ObuSwitchItem from separate string extras and stores it, with the OBU id, in the
 * shared occupy view model for the success fragment to show. Any missing string extra becomes an
 * empty string.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

class ObuSwitchSuccessActivity : BaseObuActivity() {

    override fun initData() {
        super.initData()
        // The fragment observes obuSwitchItem, so a value set after this add still reaches its
        // views.
        addFragment(ObuSwitchSuccessFragment(), AppResources.IdRes.frag_container)
        val vanNumber = intent.getStringExtra("vanNumber") ?: ""
        val vanPlateColor = intent.getStringExtra("vanPlateColor") ?: ""
        val channel = intent.getStringExtra("channel") ?: ""
        val cardNo = intent.getStringExtra("cardNo") ?: ""
        val obuId = intent.getStringExtra("obuId") ?: ""
        // type defaults to "0". A non-numeric extra makes the toInt() call below throw
        // NumberFormatException.
        val type = intent.getStringExtra("type") ?: "0"
        obuOccupyViewModel.obuId = obuId
        obuOccupyViewModel.obuSwitchItem.value = ObuSwitchItem().apply {
            this.vanNumber = vanNumber
            this.vanPlateColor = vanPlateColor
            this.channel = channel
            this.cardNo = cardNo
            this.type = type.toInt()
        }
    }

}
