/*
 * Decorates another EtcCardDevice so that failures of its three transmit calls carry the command
 * that failed. transmitPlain, transmitSecure and transmitAlt each call the wrapped device inside
 * try/catch. They let coroutine cancellation pass untouched and rethrow any other Exception as
 * WrapperException, with a channel prefix, the APDU text and the original exception as cause.
 * Every other member forwards straight to the wrapped device, so errors from connect, the info
 * getters, the directory selects and read0015 surface unchanged.
 */
package com.solnorix.etcdevice.device.wrapper

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.WrapperException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 装饰器：包装APDU传输方法，异常时附带APDU指令信息重新抛出
 */
class ApduLoggingDevice(private val device: EtcCardDevice) : EtcCardDevice {

    /**
     * Any exception from the device other than cancellation is rethrown as WrapperException with the command text
     * prepended and the original kept as cause. For example, "00B0950000" failing with "timeout"
     * surfaces as "apdu:00B0950000 timeout". A null message appears as "null".
     */
    override suspend fun transmitPlain(apdu: String): ByteArray {
        return try {
            device.transmitPlain(apdu)
        } catch (ex: CancellationException) {
            // CancellationException is itself an Exception, so this clause must stay before the
            // generic one; otherwise a cancelled coroutine would be reported as a WrapperException
            // instead of cancelling normally.
            throw ex
        } catch (ex: Exception) {
            throw WrapperException("apdu:$apdu ${ex.message}", ex)
        }
    }

    override suspend fun transmitSecure(apdu: String): ByteArray {
        return try {
            device.transmitSecure(apdu)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // Same wrapping as transmitPlain but with the prefix "apduEsam:", so a failure of
            // command X on this channel reads "apduEsam:X timeout" and the message shows which
            // channel failed.
            throw WrapperException("apduEsam:$apdu ${ex.message}", ex)
        }
    }

    override suspend fun transmitAlt(apdu: String): ByteArray {
        return try {
            device.transmitAlt(apdu)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // Uses the prefix "apduRaw:"; keeping the three prefixes distinct is what lets a
            // message be traced back to the transmit method that raised it.
            throw WrapperException("apduRaw:$apdu ${ex.message}", ex)
        }
    }

    override fun getMfr(): String = device.getMfr()

    override val session: DeviceConnection
        get() = device.session

    /**
     * Not wrapped: a failure here, as in runTlvCommand, reaches the caller with its original type
     * and message and no command text.
     */
    override suspend fun getApduRandom(value: Int, isEsam: Boolean): String {
        return device.getApduRandom(value, isEsam)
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

    override suspend fun getSn(): String {
        return device.getSn()
    }

    override suspend fun getLicenseNo(): String {
        return device.getLicenseNo()
    }

    override suspend fun getCardNo(): String {
        return device.getCardNo()
    }

    override suspend fun getDeviceInfo(): String {
        return device.getDeviceInfo()
    }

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
