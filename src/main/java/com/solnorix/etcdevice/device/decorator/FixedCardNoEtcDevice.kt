/*
 * Wraps another EtcDevice so that readSerialNumber always returns the card number given at
 * construction, while every other method forwards to the wrapped device unchanged. The fixed value
 * never involves the device, so it is returned even before connect or after disconnect.
 */
package com.solnorix.etcdevice.device.decorator

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcDevice

/**
 * 把卡号固定为传进来的卡号，其余调用交给被包装的设备
 * @param cardNo  卡号
 */
class FixedCardNoEtcDevice(private val etcDevice: EtcDevice, private val cardNo: String) : EtcDevice {

    /**
     * There is no blank check here, unlike in BasicInfoCacheEtcDevice. If that class wraps this
     * one, it caches this value on the first call, and a blank cardNo makes that wrapper throw
     * ApduException on every call.
     */
    override suspend fun readSerialNumber(): String {
        return cardNo
    }

    /**
     * All other calls go to the wrapped device unchanged. Card reads such as read0015 or transmit
     * still reflect the physical card, not the fixed number.
     */
    override suspend fun getApduRandom(length: Int, isEsam: Boolean): String {
        return etcDevice.getApduRandom(length, isEsam)
    }

    override suspend fun transmit(apdu: String): ByteArray {
        return etcDevice.transmit(apdu)
    }

    override suspend fun connect(): ConnectResult {
        return etcDevice.connect()
    }

    override suspend fun apduIntoRootDir(isEsam: Boolean) {
        return etcDevice.apduIntoRootDir(isEsam)
    }

    override fun isConnected(): Boolean {
        return etcDevice.isConnected()
    }

    override suspend fun transmitEncrypted(apdu: String): ByteArray {
        return etcDevice.transmitEncrypted(apdu)
    }

    override suspend fun disconnect() {
        return etcDevice.disconnect()
    }

    override suspend fun apduIntoDF01(isEsam: Boolean) {
        return etcDevice.apduIntoDF01(isEsam)
    }

    /**
     * Device identity is not fixed: getDeviceId, readInfo and readVersion all return whatever the
     * wrapped device reports.
     */
    override fun getDeviceId(): String {
        return etcDevice.getDeviceId()
    }

    override suspend fun transmitPlain(apdu: String): ByteArray {
        return etcDevice.transmitPlain(apdu)
    }

    override suspend fun readInfo(): String {
        return etcDevice.readInfo()
    }

    override suspend fun apduIntoEF01(isEsam: Boolean) {
        return etcDevice.apduIntoEF01(isEsam)
    }

    override fun onStart() {
        return etcDevice.onStart()
    }

    override suspend fun readVersion(): String {
        return etcDevice.readVersion()
    }

    override suspend fun read0015(isEsam: Boolean): ByteArray {
        return etcDevice.read0015(isEsam)
    }

    override fun getChannel(): DeviceConnector {
        return etcDevice.getChannel()
    }

    override suspend fun getObuVersion(): String {
        return etcDevice.getObuVersion()
    }

    override fun onStop() {
        return etcDevice.onStop()
    }

    override suspend fun getObuCarInfo(): String {
        return etcDevice.getObuCarInfo()
    }

    /**
     * The lifecycle calls onStart, onStop and onRelease pass straight through, because this
     * wrapper holds no state of its own beyond the immutable cardNo.
     */
    override fun onRelease() {
        return etcDevice.onRelease()
    }
}
