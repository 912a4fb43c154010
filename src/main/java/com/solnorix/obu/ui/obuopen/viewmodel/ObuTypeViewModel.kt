/*
 * Keeps the chosen OBU channel and device type and asks supportsDevice whether that pair is
 * supported, treating an unset type as DeviceEnum.UNKNOWN.
 */
package com.solnorix.obu.ui.obuopen.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.obu.ui.obuopen.ktx.supportsDevice

class ObuTypeViewModel : ViewModel() {

    var obuChannelEnum = ObuChannelEnum.UNKNOW

    /** OBU类型 */
    val obuType = MutableLiveData<DeviceEnum>()

    /** 缓存办卡倒向环节 */
    var cardTypeGoTo = "StepReadCard"


    fun isSupportObu() =
        supportsDevice(obuChannelEnum, obuType.value ?: DeviceEnum.UNKNOWN)
}
