/*
 * Each EtcCardDevice member forwards in one step to the wrapped EtcDevice, some of them under
 * different names.
 */
package com.solnorix.etcdevice.device.wrapper

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.device.EtcDevice

/**
 * 适配器：把 EtcDevice 读写器（如 JinYiObuReader）当作 EtcCardDevice 交给通道。
 * 连接经读写器自己的 getChannel()（含它的认证），卡片指令走 transmit，ESAM 指令走 transmitEncrypted。
 */
class EtcDeviceAdapter(private val device: EtcDevice) : EtcCardDevice {

    /**
     * The maker name reported here is the reader's device id.
     */
    override fun getMfr(): String = device.getDeviceId()

    override suspend fun getSn(): String = device.readInfo()

    override suspend fun transmitPlain(command: String): ByteArray = device.transmit(command)

    override suspend fun transmitSecure(command: String): ByteArray = device.transmitEncrypted(command)

    /**
     * transmitAlt maps to the device's transmitPlain, while this class's own transmitPlain maps to
     * device.transmit.
     */
    override suspend fun transmitAlt(command: String): ByteArray = device.transmitPlain(command)

    override fun isConnected2(): Boolean = device.isConnected()

    override suspend fun connect(): ConnectResult = device.connect()

    override suspend fun disconnect() = device.disconnect()

    /**
     * Each read of session builds a new DeviceConnection. That object calls getChannel once, when
     * it is built, and uses that channel for all three calls.
     */
    override val session: DeviceConnection
        get() = object : DeviceConnection {
            private val channel = device.getChannel()
            override fun isConnected(): Boolean = channel.isConnected()
            override suspend fun connect(): ConnectResult = channel.connect()
            override suspend fun disconnect() = channel.disconnect()
        }
}
