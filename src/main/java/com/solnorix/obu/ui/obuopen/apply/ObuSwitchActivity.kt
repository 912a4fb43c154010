/*
 * Opens the OBU switch flow from an ObuSwitchItem passed as JSON in the intent. Missing data or an
 * unknown channel shows a one-button dialog that closes the activity. Otherwise the shared occupy
 * and type view models are filled first, and then one of two switch fragments is added.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.util.Log
import com.google.gson.Gson
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.toObuChannelEnum
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etcdevice.util.GsonUtils
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity

class ObuSwitchActivity : BaseObuActivity() {

    override fun initData() {
        super.initData()
        val obuSwitchItem = intent.getStringExtra("obuSwitchItem")
        Log.e("ObuSwitchActivity", obuSwitchItem ?: "")
        // A malformed JSON extra is caught here, and a missing one parses to null. Both leave item
        // null.
        val item: ObuSwitchItem? = try {
            Gson().fromJson(obuSwitchItem, ObuSwitchItem::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        Log.e("ObuSwitchActivity", GsonUtils.toJson(item))
        // A null or blank card number counts as lost data, the same as having no item.
        if (item == null || item.cardNo.isNullOrBlank()) {
            showOneBtnTipDialog("数据丢失") {
                finish()
            }
            return
        }

        val channelEnum = item.channel.toObuChannelEnum()
        // An unrecognised channel stops the flow before any view model is written.
        if (channelEnum == ObuChannelEnum.UNKNOW) {
            showOneBtnTipDialog("渠道不正确") {
                finish()
            }
            return
        }
        obuOccupyViewModel.cardNo = item.cardNo
        obuOccupyViewModel.obuSwitchItem.value = item
        obuTypeViewModel.obuChannelEnum = channelEnum

        // 这些渠道可以无卡
        if(item.channel == ObuChannelEnum.Guangxi.code ||
            item.channel == ObuChannelEnum.Qiantong.code  ||
            item.channel == ObuChannelEnum.Longtong.code  ||
            item.channel == ObuChannelEnum.Sutong.code  ||
            item.channel == ObuChannelEnum.ChangXing.code ||
            item.channel == ObuChannelEnum.MBSutong.code
        ){
            // noCard is only ever set to true here. For every other channel it keeps whatever
            // value the view model already held.
            obuOccupyViewModel.noCard = true
        }

        // ChangXing and MBSutong share a separate switch fragment. Every other accepted channel
        // uses the default one.
        if (item.channel == ObuChannelEnum.ChangXing.code || item.channel == ObuChannelEnum.MBSutong.code) {
            addFragment(
            ObuDeviceSwitchChangXingFragment(),
                AppResources.IdRes.frag_container
            )
        } else {
            addFragment(
            ObuDeviceSwitchFragment(),
                AppResources.IdRes.frag_container
            )
        }

    }
}
