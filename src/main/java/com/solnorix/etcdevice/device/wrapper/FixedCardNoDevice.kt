/*
 * Decorates another EtcCardDevice so that getCardNo answers with a number supplied at construction
 * instead of asking the device. All other members forward to the wrapped device unchanged, and the
 * wrapper keeps no other state.
 */
package com.solnorix.etcdevice.device.wrapper

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * cardNo is held in a val, so the same number is reported for the life of the wrapper, whatever
 * card the device holds.
 */
class FixedCardNoDevice(private val device: EtcCardDevice, private val cardNo: String) :
    EtcCardDevice {

    override fun getMfr(): String = device.getMfr()

    /**
     * No device call and no blank check: an empty cardNo is returned as is, unlike
     * CachedInfoDevice, which throws on a blank number.
     */
    override suspend fun getCardNo(): String {
        return cardNo
    }

    /**
     * getSn and getLicenseNo are not fixed; they come from the wrapped device on every call.
     */
    override suspend fun getSn(): String {
        return device.getSn()
    }

    override suspend fun getLicenseNo(): String {
        return device.getLicenseNo()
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
     * Still reads from the wrapped device, so this can disagree with the fixed value returned by
     * getCardNo.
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
