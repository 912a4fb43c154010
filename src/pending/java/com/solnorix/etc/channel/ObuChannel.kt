/*
 * Joins seven interfaces into one channel type: four from the obu package and three from the
 * device package. An implementation must also return the EtcDevice it works on.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.ObuChecker
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitcher
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.DeviceInfoSource
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.device.SerialReader

interface ObuChannel: ObuInfoChanger,ObuChecker,ObuIssuer,ObuSwitcher, SerialReader,DeviceConnector,DeviceInfoSource {
    /**
     * OBU
     *
     * 获取ETC设备
     */
     fun getEtcDevice(): EtcDevice
}
