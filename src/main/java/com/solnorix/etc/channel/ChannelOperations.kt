/*
 * Combines the OBU change, serial number, issuing, switching, card number, connection and device
 * info contracts into one interface, and adds direct access to the underlying EtcCardDevice.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etc.channel.obu.SerialNoProvider
import com.solnorix.etcdevice.device.CardNoProvider
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.CardDeviceInfo
import com.solnorix.etcdevice.device.EtcCardDevice

interface ChannelOperations : ChangeObuBiz, SerialNoProvider,
    ObuIssuer, ObuSwitch, CardNoProvider, DeviceConnection, CardDeviceInfo {

    fun getEtcDevice(): EtcCardDevice
}
