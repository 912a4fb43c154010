/*
 * Keeps state for the OBU occupy flow and, as a CommandProvider, supplies command strings. The
 * system-info commands come from channel utilities, while the car-info command is built from the
 * current obuItem value. That value must be set before releaseCarInfoCmd is called, or the call
 * throws.
 */
package com.solnorix.obu.ui.obuopen.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.CommandProvider
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.util.getChannelCode
import com.solnorix.etc.channel.util.getValidPeriod
import com.solnorix.etccommon.helper.TitledItem

class ObuOccupyViewModel : ViewModel(), CommandProvider {

    var noCard = false

    var obuId: String = ""
    var cardNo: String = ""

    /** obu质押状态文本提示 */
    var obuPledgeStatusTip = ""

    val stepType = MutableLiveData<String>()

    val bizScope = MutableLiveData<TitledItem<Int>>()

    val obuItem = MutableLiveData<ObuItem>()

    val obuSwitchItem = MutableLiveData<ObuSwitchItem>()

    override fun activeSysInfoCmd(): String =
        getChannelCode()

    override fun releaseSysInfoCmd(): String =
        getValidPeriod()


    override fun releaseCarInfoCmd(): String =
        obuItem.value?.toEsamEf01File()?.let { sdkEf01 ->
            val requestByteArray = sdkEf01.toBytes()
            val requestHexString = SimpleUtils.bytes2hex(requestByteArray)
            "04D68100" + SimpleUtils.bytes2hex(byteArrayOf(((requestHexString.length / 2) + 4).toByte())) + requestHexString
        } ?: throw Exception("获取车辆信息失败，请重试")
}
