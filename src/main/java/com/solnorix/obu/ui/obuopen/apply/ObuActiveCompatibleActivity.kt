/*
 * Chooses the first page of the OBU activation flow from the launch intent and adds it to
 * R.id.frag_container. When isEtcManager holds, a no_card_active_channel extra opens
 * ObuTypeSelectFragment, an obuActiveItem extra goes through startObuActive, and anything else
 * opens card selection; when it does not hold, startObuActive always runs. startObuActive parses
 * an ObuMfr from JSON and matches its manufacturer text to a DeviceEnum that its channel supports.
 * On a match it sets the view model's channel and device and shows ObuBtGuideFragment. A missing
 * item, bad JSON, a blank channel or no match falls back to card selection.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.toObuChannelEnum
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.base.BaseObuActivity
import com.solnorix.obu.ui.obuopen.bean.ObuMfr
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice

class ObuActiveCompatibleActivity : BaseObuActivity() {

    companion object {}

    /**
     * 根据启动参数选择进入的页面
     */
    override fun initData() {
        super.initData()
        if (isEtcManager) {
            if (intent.hasExtra("no_card_active_channel")) {
                // A thrown exception or a missing value becomes an empty channel, which leads to
                // the error dialog below.
                val channel = try {
                    intent?.getStringExtra("no_card_active_channel").orEmpty()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                // An empty string and a code that maps to UNKNOW are both rejected, and the lambda
                // passed to the dialog finishes the activity.
                if (!TextUtils.isEmpty(channel) && channel.toObuChannelEnum() != ObuChannelEnum.UNKNOW) {
                    obuTypeViewModel.obuChannelEnum = channel.toObuChannelEnum()
                    val bundle = Bundle().apply { putString("no_card_active", "true") }
                    addFragment(ObuTypeSelectFragment().apply { arguments = bundle }, R.id.frag_container)
                } else {
                    showOneBtnTipDialog("无卡激活,渠道不正确channel=$channel") { finish() }
                }
            } else if (intent.hasExtra("obuActiveItem")) {
                startObuActive()
            } else {
                // The etcAdminObuActiveUrl extra may be absent, and startCardSelect then attaches
                // no arguments.
                startCardSelect(intent.getStringExtra("etcAdminObuActiveUrl"))
            }
        } else {
            startObuActive()
        }
    }

    private fun startObuActive() {
        var obuBean: ObuMfr? = null
        if (intent != null) {
            val activeItemJson = intent.getStringExtra("obuActiveItem")
            try {
                obuBean = Gson().fromJson(activeItemJson, ObuMfr::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // obuBean stays null when the JSON fails to parse or the extra is missing, since Gson
            // returns null for a null string.
            if (obuBean != null && obuBean.channel.isNotBlank()) {
                val channelEnum = parseChannel(obuBean.channel)
                val deviceEnum = matchDevice(obuBean.mfr, channelEnum)

                if (deviceEnum != null) {
                    // 已匹配到具体设备，直接进入蓝牙引导
                    obuTypeViewModel.obuChannelEnum = channelEnum
                    obuTypeViewModel.obuType.value = deviceEnum
                    addFragment(ObuBtGuideFragment(), R.id.frag_container)
                } else {
                    // 无法按厂商匹配到具体设备，进入卡片选择
                    showToast("未找到匹配的设备型号，请自行选择")
                    startCardSelect(null)
                }
            } else {
                startCardSelect(null)
            }
        }
    }

    private fun startCardSelect(obuActiveApi: String?) {
        // Every path into card selection sets this same cardTypeGoTo value.
        obuTypeViewModel.cardTypeGoTo = "StepBluetoothGuide"
        val cardSelectFragment = ObuEtcCardSelectFragment()
        // Arguments are set only for a non-empty URL, so a null or empty URL adds the fragment
        // with no arguments set here.
        if (!obuActiveApi.isNullOrEmpty()) {
            val bundle = Bundle().apply { putString("etcAdminObuActiveUrl", obuActiveApi) }
            cardSelectFragment.arguments = bundle
        }
        addFragment(cardSelectFragment, R.id.frag_container)
    }

    /**
     * 将渠道编码字符串解析为 [ObuChannelEnum]。
     */
    fun parseChannel(channel: String): ObuChannelEnum = channel.toObuChannelEnum()

    /**
     * 在指定渠道支持的设备列表中，通过厂商名称进行模糊匹配。
     * 返回首个厂商关键字包含在 mfr 中（忽略大小写）的设备，未找到返回 null。
     */
    fun matchDevice(mfr: String, channelEnum: ObuChannelEnum): DeviceEnum? {
        // The first device in listDevices order whose keyword occurs in mfr wins, e.g. mfr "Aldaria
        // Tech" matches "ALDARIA".
        return channelEnum.listSupportDevice().firstOrNull { device ->
            val vendor = getVendorName(device)
            // Devices whose keyword is null never match, and an mfr that contains no known keyword
            // makes matchDevice return null.
            vendor != null && mfr.contains(vendor, ignoreCase = true)
        }
    }

    /** 根据 DeviceEnum 返回厂商关键字，UNKNOWN 返回 null（不参与匹配） */
    private fun getVendorName(device: DeviceEnum?): String? = when (device) {
        DeviceEnum.AITESI_OBU_QIANTONG,
        DeviceEnum.AITESI_OBU_GUANGXI,
        DeviceEnum.AITESI_OBU_4401 -> "AITESI"
        DeviceEnum.JINYI_OBU,
        DeviceEnum.JINYI_OBU_9901,
        DeviceEnum.JINYI_OBU_4401 -> "JINYI"
        DeviceEnum.ALDARIA_OBU,
        DeviceEnum.ALDARIA_OBU_GUANGXI,
        DeviceEnum.ALDARIA_OBU_MBETC,
        DeviceEnum.ALDARIA_OBU_MBETC_V2,
        DeviceEnum.ALDARIA_OBU_4401 -> "ALDARIA"
        DeviceEnum.CHENGGU_OBU,
        DeviceEnum.CHENGGU_OBU_SHANDONG,
        DeviceEnum.CHENGGU_OBU_4401 -> "CHENGGU"
        DeviceEnum.JULI_OBU -> "JULI"
        DeviceEnum.WOQI_OBU_GUANGXI -> "WOQI"
        // null is listed so the when stays exhaustive over the nullable parameter.
        DeviceEnum.UNKNOWN, null -> null
    }
}
