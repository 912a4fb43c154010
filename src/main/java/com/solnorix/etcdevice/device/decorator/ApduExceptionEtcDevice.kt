/*
 * Wraps another EtcDevice and changes only how APDU transmission fails. The three transmit methods
 * turn any non-cancellation exception into a WrapperException whose message starts with the APDU
 * that was sent. Every other method forwards straight to the wrapped device, so failures from
 * connect, readInfo, the directory selections and the rest propagate unchanged. The original
 * exception is passed as the cause, so it stays reachable from the WrapperException.
 */
package com.solnorix.etcdevice.device.decorator

import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.WrapperException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 将apdu执行过程中的异常包装起来
 */
class ApduExceptionEtcDevice(private val etcDevice: EtcDevice) : EtcDevice {

    override suspend fun transmit(apdu: String): ByteArray {
        try {
            return etcDevice.transmit(apdu)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The prefix names the path that failed. For apdu 00A40000 and a cause message
            // timeout, the message is apdu:00A40000 timeout. A cause with no message gives
            // apdu:00A40000 null, because a Kotlin string template prints a null value as null.
            throw WrapperException("apdu:$apdu ${e.message}", e)
        }
    }

    override suspend fun transmitEncrypted(apdu: String): ByteArray {
        try {
            return etcDevice.transmitEncrypted(apdu)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // This follows the same pattern as transmit, but uses the apduEsam: prefix, and
            // transmitPlain uses apduRaw:, so the message shows which of the three paths failed.
            throw WrapperException("apduEsam:$apdu ${e.message}", e)
        }
    }

    override suspend fun transmitPlain(apdu: String): ByteArray {
        try {
            return etcDevice.transmitPlain(apdu)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw WrapperException("apduRaw:$apdu ${e.message}", e)
        }
    }

    override suspend fun getApduRandom(length: Int, isEsam: Boolean): String {
        return etcDevice.getApduRandom(length, isEsam)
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

    override suspend fun disconnect() {
        return etcDevice.disconnect()
    }

    override suspend fun apduIntoDF01(isEsam: Boolean) {
        return etcDevice.apduIntoDF01(isEsam)
    }

    override fun getDeviceId(): String {
        return etcDevice.getDeviceId()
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

    override suspend fun readSerialNumber(): String {
        return etcDevice.readSerialNumber()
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
