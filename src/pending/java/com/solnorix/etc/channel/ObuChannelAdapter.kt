/*
 * Abstract base for OBU channels. Serial reading and device info go to the wrapped EtcDevice, and
 * connection goes to the channel that getChannel returns at construction. The system info check
 * goes to a CheckObuDefault helper, and subclasses supply the remaining members.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.CheckObuDefault
import com.solnorix.etc.channel.obu.ObuChecker
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.DeviceInfoSource
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.device.SerialReader

/**
 * OBU 通道适配类
 *
 * 赋予原子实现类特定功能
 *
 */
abstract class ObuChannelAdapter (private val etcDevice: EtcDevice):ObuChecker,
    ObuChannel,SerialReader by etcDevice,DeviceConnector by etcDevice.getChannel(),DeviceInfoSource by etcDevice {

    /**
     * Built once per adapter, over the same device that serves the delegated calls.
     */
    private val channelHelper = CheckObuDefault(etcDevice)

    override fun getEtcDevice(): EtcDevice {
        return etcDevice
    }

    override suspend fun checkObuSysInfo(): BaseObuChannel {
        return channelHelper.checkObuSysInfo()
    }

}
