/*
 * Wraps another EtcDevice and memoizes three string reads, readSerialNumber, readInfo and
 * readVersion, in private fields, and passes every other call through. An empty field means the
 * value has not been read yet; the first non-blank value from the wrapped device is kept and
 * returned from then on without touching the device. A blank value is stored but raises
 * ApduException, and since the field still fails the isNotBlank check, the next call asks the
 * device again. Nothing here clears the fields, so disconnect, connect and onRelease leave cached
 * values in place for the life of this wrapper.
 */
package com.solnorix.etcdevice.device.decorator

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.ApduException

/**
 * 缓存卡号、设备编号等基本信息
 */
class BasicInfoCacheEtcDevice(private val etcDevice: EtcDevice) : EtcDevice {

    /**
     * These fields cache readSerialNumber, readInfo and readVersion, in that order. deviceId is
     * filled only by readInfo, never by getDeviceId.
     */
    private var cardNo = ""
    private var deviceId = ""
    private var licenceNo = ""

    /**
     * Not cached, unlike readInfo(). Every call goes to the wrapped device.
     */
    override fun getDeviceId(): String {
        return etcDevice.getDeviceId()
    }

    override suspend fun readSerialNumber(): String {
        if (cardNo.isNotBlank()) {
            return cardNo
        }
        cardNo = etcDevice.readSerialNumber()
        // Example: the device first returns a blank string, so this call throws. A later call
        // finds cardNo blank, reads again and gets 1234. Every call after that returns 1234
        // without reaching the device.
        if (cardNo.isBlank()) {
            throw ApduException("获取卡号失败")
        }
        return cardNo
    }

    override suspend fun readInfo(): String {
        if (deviceId.isNotBlank()) {
            return deviceId
        }
        deviceId = etcDevice.readInfo()
        if (deviceId.isBlank()) {
            throw ApduException("获取设备表面编号失败")
        }
        return deviceId
    }

    override suspend fun readVersion(): String {
        if (licenceNo.isNotBlank()) {
            return licenceNo
        }
        // Follows the same rule as readSerialNumber: a blank result throws, and a later call retries.
        licenceNo = etcDevice.readVersion()
        if (licenceNo.isBlank()) {
            throw ApduException("获取设备表面编号失败")
        }
        return licenceNo
    }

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

    override suspend fun transmitPlain(apdu: String): ByteArray {
        return etcDevice.transmitPlain(apdu)
    }

    override suspend fun apduIntoEF01(isEsam: Boolean) {
        return etcDevice.apduIntoEF01(isEsam)
    }

    override fun onStart() {
        return etcDevice.onStart()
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

    override fun onRelease() {
        return etcDevice.onRelease()
    }
}
