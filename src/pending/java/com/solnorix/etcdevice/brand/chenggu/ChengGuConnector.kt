/*
 * Adapts a BluetoothObuHandler to the DeviceConnector and EtcCardDevice interfaces, moving
 * blocking handler calls onto Dispatchers.IO. connect counts a link as usable only when the
 * handler reports it connected and a non-blank serial can be read within the timeout. That read
 * caches the serial in snNumber, which getSn then prefers. transmitPlain and transmitSecure send
 * hex APDUs over the handler's plain and ESAM channels and strip a framed reply down to its
 * payload. transmitAlt instead suspends on a separate sender whose callbacks resume the caller.
 */
package com.solnorix.etcdevice.brand.chenggu

import android.util.Log
import com.dratetia.bluetoothstatusapi.manager.BluetoothStatusManager
import com.dratetia.common.util.ApduConverter
import com.dratetia.newbluetoothapi.BluetoothObuHandler
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduErrorChecks
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import com.solnorix.etcunite.common.runWithTimeout
import java.lang.reflect.Proxy
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ETC device connector for ChengGu Bluetooth OBU readers.
 * Connector members not overridden here fall through to a no-op proxy.
 */
internal class ChengGuConnector(bluetoothObuHandler: BluetoothObuHandler) :
        DeviceConnector by Proxy.newProxyInstance(
                DeviceConnector::class.java.classLoader,
                arrayOf(DeviceConnector::class.java),
                NoOpInvocationHandler
        ) as DeviceConnector,
        EtcCardDevice {

    private val obuHandler = bluetoothObuHandler

    /**
     * Set only by hasSnNumber, and it keeps its previous value when a read throws or times out,
     * because the assignment then never runs.
     */
    var snNumber: String? = null
        private set

    override fun isConnected(): Boolean = obuHandler.isConnected()

    override fun isConnected2(): Boolean = isConnected()

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // Returns early only when the link is up and a serial read succeeds. Any other case
            // tears the link down and rebuilds it, so a device that is connected but has no
            // readable serial is reconnected.
            if (isConnected() && hasSnNumber()) {
                return@withContext ConnectResult.CONNECT_SUCCESS
            } else {
                disconnect()
                val result = obuHandler.connect()
                Log.e("chengGuObuTag", "connectDevice==" + result.code + "  " + result.message + "  " + result.data)
                // Code 0 means the link came up, but success still needs a fresh serial read. For
                // example, code 0 with a blank serial yields CONNECT_FAIL.
                if (result.code == 0) {
                    return@withContext if (hasSnNumber()) ConnectResult.CONNECT_SUCCESS
                    else ConnectResult.CONNECT_FAIL
                } else {
                    return@withContext ConnectResult.CONNECT_FAIL
                }
            }
        }
    }

    private suspend fun hasSnNumber(): Boolean {
        try {
            // The handler read is bounded by runWithTimeout(5000). Any Throwable, including a
            // timeout, is only printed, and the result is then judged on whatever snNumber already
            // held.
            snNumber = runWithTimeout(5000) {
                obuHandler.snNumber
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return !snNumber.isNullOrBlank()
    }

    override suspend fun disconnect() {

        withContext(Dispatchers.IO) {
            if (isConnected()) {
                obuHandler.disconnect()
            }
        }
    }

    override suspend fun getSn(): String = withContext(Dispatchers.IO) {
        // Falls back to reading the handler directly when nothing is cached, without storing that
        // value.
        snNumber ?: obuHandler.snNumber
    }

    override fun getMfr(): String = "CHENGGU"

    override suspend fun transmitPlain(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) {
            throw ApduException("指令为空")
        }
        Log.e("chengGuObuReader", "apdu=" + apdu)
        val status = obuHandler.transCommand(apdu)
        Log.e("chengGuObuReader", "esamtransCommand=" + status.code + "  " + status.responseData)
        val responseData = status.responseData
        // A reply is accepted only if it ends with status 9000 and starts with byte 00. Otherwise
        // ApduErrorChecks may throw a more specific error before the generic ApduException is
        // thrown.
        if (!responseData.endsWith("9000")) {
            ApduErrorChecks.throwIfErrorCode(responseData)
            throw ApduException("指令异常: responseData:$responseData")
        }
        if (!responseData.startsWith("00")) {
            ApduErrorChecks.throwIfErrorCode(responseData)
            throw ApduException("指令异常: responseData:$responseData")
        } else {
            val bytes: ByteArray = SimpleUtils.hex2bytes(responseData)
            // Example: reply 000102AABB9000 is 7 bytes, so append copies 7-5=2 bytes from offset
            // 3, giving AA BB.
            if (bytes.size > 5) {
                // Drop the 3 leading bytes and the 2-byte status word.
                BytesBuffer().apply {
                    append(bytes, 3, bytes.size - 5)
                }.value
            } else if (bytes.size == 5) {
                ByteArray(0)
            } else {
                // Fewer than 5 bytes cannot hold a header and status word, so the reply is
                // rejected.
                ApduErrorChecks.throwIfErrorCode(responseData)
                throw ApduException("指令异常: responseData:$responseData")
            }
        }
    }

    /**
     * Applies the same checks and framing as transmitPlain, but sends the command through the
     * handler's ESAM channel.
     */
    override suspend fun transmitSecure(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) {
            throw ApduException("指令为空,请重试")
        }
        Log.e("chengGuObuReader", "esamapdu=" + apdu)
        val status = obuHandler.esamTransCommand(apdu)
        Log.e("chengGuObuReader", "esamtransCommand=" + status.code + "  " + status.responseData)
        val responseData = status.responseData
        if (!responseData.endsWith("9000")) {
            ApduErrorChecks.throwIfErrorCode(responseData)
            throw ApduException("指令异常: responseData:$responseData")
        }
        if (!responseData.startsWith("00")) {
            ApduErrorChecks.throwIfErrorCode(responseData)
            throw ApduException("指令异常: responseData:$responseData")
        } else {
            val bytes: ByteArray = SimpleUtils.hex2bytes(responseData)
            if (bytes.size > 5) {
                // Drop the 3 leading bytes and the 2-byte status word.
                BytesBuffer().apply {
                    append(bytes, 3, bytes.size - 5)
                }.value
            } else if (bytes.size == 5) {
                ByteArray(0)
            } else {
                ApduErrorChecks.throwIfErrorCode(responseData)
                throw ApduException("指令异常: responseData:$responseData")
            }
        }
    }

    /**
     * Unlike the other transmit methods, this one neither switches to Dispatchers.IO nor strips
     * the reply. ApduConverter turns the hex into the sender's input, and the caller stays
     * suspended until SendCallback or ConnectCallback resumes the continuation.
     */
    override suspend fun transmitAlt(s: String): ByteArray = suspendCoroutine { continuation ->
        if (s.isEmpty()) {
            throw ApduException("指令为空,请重试")
        }
        val manager = BluetoothStatusManager.getInstance()
        val sender = manager.getSender()
        sender.send(
                ApduConverter.convert(s),
                10,
                5,
                5,
                20000,
                400,
                SendCallback(continuation = continuation),
                ConnectCallback(continuation = continuation),
        )
    }
}
