/*
 * Connects an EtcCardDevice to the channel interfaces. Identity queries, such as the manufacturer
 * and the device, OBU, serial, license and card numbers, are passed straight to the device.
 * Connection state, connect and disconnect go through the device's session, and readSerialNo goes
 * through a SerialNoReader built over the same device. ChannelOperations members that are not
 * implemented here are left to concrete subclasses.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.obu.SerialNoProvider
import com.solnorix.etc.channel.obu.SerialNoReader
import com.solnorix.etcdevice.device.CardNoProvider
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.CardDeviceInfo
import com.solnorix.etcdevice.device.EtcCardDevice

abstract class BaseEtcChannel(
    private val etcDevice: EtcCardDevice,
) : SerialNoProvider, ChannelOperations, CardNoProvider, DeviceConnection, CardDeviceInfo {

    /**
     * The session is read once at construction, so connect, disconnect and isConnected keep using
     * this object even if the device later returns a different session.
     */
    private val deviceInfo = etcDevice.session
    private val commandSender = SerialNoReader(etcDevice)

    override fun getEtcDevice() = etcDevice

    override fun getMfr() = etcDevice.getMfr()

    override fun isConnected(): Boolean = deviceInfo.isConnected()

    suspend fun getDeviceId() = etcDevice.getDeviceId()

    suspend fun getObuId() = etcDevice.getObuId()

    override suspend fun getSn() = etcDevice.getSn()

    override suspend fun getLicenseNo() = etcDevice.getLicenseNo()

    override suspend fun getCardNo() = etcDevice.getCardNo()

    override suspend fun connect() = deviceInfo.connect()

    override suspend fun disconnect() = deviceInfo.disconnect()

    override suspend fun readSerialNo(): EsamSysFile = commandSender.readSerialNo()

}
