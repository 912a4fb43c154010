/*
 * Decorates another EtcCardDevice and memoises three identifiers: the card number, the value from
 * getSn and the value from getLicenseNo. Each of these getters returns its cached field when it is
 * non-blank. Otherwise it asks the wrapped device, stores the answer, and throws ApduException if
 * that answer is blank. Every other call, including readCardNo, forwards directly. Nothing here
 * resets the fields, so the values last for the life of the wrapper, across disconnect, reset and
 * close.
 */
package com.solnorix.etcdevice.device.wrapper

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException

/**
 * 装饰器：缓存卡号及设备编号，非空时不再读取设备
 */
class CachedInfoDevice(private val device: EtcCardDevice) : EtcCardDevice {

    /**
     * An empty or whitespace-only field means not yet read; a blank value is never served from the
     * cache.
     */
    private var serialNo = ""
    private var surfaceNo = ""
    private var cardNo = ""

    override fun getMfr(): String = device.getMfr()

    override suspend fun getCardNo(): String {
        if (cardNo.isNotBlank()) {
            return cardNo
        }
        val readCardNo = device.getCardNo()
        cardNo = readCardNo
        // The blank result has already been stored, but since blank never counts as a hit, the
        // next call asks the device again instead of returning the empty value.
        if (cardNo.isBlank()) {
            throw ApduException("获取卡号失败")
        }
        return cardNo
    }

    override suspend fun getSn(): String {

        if (surfaceNo.isNotBlank()) {
            return surfaceNo
        }

        // Same pattern as getCardNo: a device answer such as "  " is stored, rejected with
        // ApduException, and requested again on the next call.
        val readBo = device.getSn()
        surfaceNo = readBo
        if (surfaceNo.isBlank()) {
            throw ApduException("获取设备表面编号失败")
        }
        return surfaceNo
    }

    override suspend fun getLicenseNo(): String {

        if (serialNo.isNotBlank()) {
            return serialNo
        }

        // Cached in serialNo, with the same read, store and blank-check order as getSn.
        val readInternalBo = device.getLicenseNo()
        serialNo = readInternalBo
        if (serialNo.isBlank()) {
            throw ApduException("获取设备表面编号失败")
        }
        return serialNo
    }

    override suspend fun getApduRandom(value: Int, isEsam: Boolean): String {
        return device.getApduRandom(value, isEsam)
    }

    override suspend fun transmitPlain(apdu: String): ByteArray {
        return device.transmitPlain(apdu)
    }

    override suspend fun runTlvCommand(rawApdu: String, isEsam: Boolean): String {
        return device.runTlvCommand(rawApdu, isEsam)
    }

    override suspend fun connect(): ConnectResult {
        return device.connect()
    }

    override fun isConnected2(): Boolean = device.isConnected2()

    override suspend fun disconnect() {
        return device.disconnect()
    }

    override val session: DeviceConnection
        get() = device.session

    override suspend fun transmitSecure(apdu: String): ByteArray {
        return device.transmitSecure(apdu)
    }

    override suspend fun transmitAlt(apdu: String): ByteArray {
        return device.transmitAlt(apdu)
    }

    override suspend fun getDeviceInfo(): String {
        return device.getDeviceInfo()
    }

    /**
     * Not cached: this always goes to the wrapped device, so it can return a different value from
     * getCardNo once that one is cached.
     */
    override suspend fun readCardNo(): String {
        return device.readCardNo()
    }

    override suspend fun apduIntoEF2EF01(isRearMode: Boolean) {
        return device.apduIntoEF2EF01(isRearMode)
    }

    override suspend fun apduIntoRootDir(isRearMode: Boolean) {
        return device.apduIntoRootDir(isRearMode)
    }

    override suspend fun apduIntoDF01(isRearMode: Boolean) {
        return device.apduIntoDF01(isRearMode)
    }

    override suspend fun read0015(isRearMode: Boolean): ByteArray {
        return device.read0015(isRearMode)
    }

    override fun open() {
        return device.open()
    }

    override fun reset() {
        return device.reset()
    }

    override fun close() {
        return device.close()
    }
}
