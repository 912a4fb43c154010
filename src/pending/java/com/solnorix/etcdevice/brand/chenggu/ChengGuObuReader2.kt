/*
 * Adapts a Bluetooth OBU handler to the DeviceLink and EtcDevice interfaces, running its blocking
 * calls on Dispatchers.IO. connect() reuses a live link if a device-id read succeeds; otherwise it
 * disconnects, reconnects, checks the result code, then probes again through testConnect(), which
 * caches the id in _deviceId for readInfo(). transmit() and transmitEncrypted() send hex commands
 * through two different handler calls and unwrap the reply the same way. transmitPlain() instead
 * bridges a callback-based send into a suspend call.
 */
package com.solnorix.etcdevice.brand.chenggu

import android.util.Log
import com.dratetia.bluetoothstatusapi.b.c
import com.dratetia.bluetoothstatusapi.b.d
import com.dratetia.newbluetoothapi.b
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.ApduErrorChecker
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcunite.common.CoroutineUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChengGuObuReader2(private val bluetoothObuHandler: b) : DeviceLink,
    EtcDevice {

    /**
     * Stays null until testConnect() reads an id. It is never cleared by disconnect(), so it keeps
     * the last id read.
     */
    var _deviceId: String? = null
        private set

    override fun isConnected(): Boolean {
        return bluetoothObuHandler.c()
    }

    /**
     * Returns the fixed brand label whatever id has been read, so it does not depend on connection
     * state.
     */
    override fun getDeviceId(): String {
        return "CHENGGU"

    }

    override suspend fun readInfo(): String {
        return withContext(Dispatchers.IO) {
            // Prefers the cached id. On a miss it reads from the handler without storing the
            // result, so _deviceId stays null until testConnect() runs.
            _deviceId ?: bluetoothObuHandler.b()
        }
    }

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // A link that reports connected but cannot answer the id probe falls through to a full
            // reconnect.
            if (isConnected() && testConnect()) {
                return@withContext ConnectResult.CONNECT_SUCCESS
            }
            // Drops any half-open link before calling e(), so the reconnect starts from a
            // disconnected state.
            disconnect()
            val result = bluetoothObuHandler.e()
            Log.e("chengGuObuTag","connectDevice==" +result.a()+ "  " +result.b()+"  " +result.c())
            // Any non-zero code from result.a() is a failure, and no probe is attempted.
            if (result.a() != 0) {
                return@withContext ConnectResult.CONNECT_FAIL
            }
            // Even after a zero code, the connection is only reported as successful if the device
            // id can be read.
            return@withContext if (testConnect()) {
                ConnectResult.CONNECT_SUCCESS
            } else {
                ConnectResult.CONNECT_FAIL
            }
        }
    }

    // Reads the device id with a 5 s timeout; the link counts as alive when a non-blank id is known.
    internal suspend fun testConnect(): Boolean {
        try {
            // If the read throws or times out, the assignment never happens and _deviceId keeps
            // its earlier value. The check below then judges that earlier value.
            _deviceId = CoroutineUtils.withTimeoutOrInterrupt(5_000) { bluetoothObuHandler.b() }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return !_deviceId.isNullOrBlank()
    }

    override suspend fun disconnect() {
        withContext(Dispatchers.IO) {
            if (isConnected()) {
                bluetoothObuHandler.d()
            }
        }
    }


    override suspend fun transmit(cmd: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (cmd.isNullOrEmpty()) {
                throw ApduException("指令为空");
            }
            Log.e("chengGuObuReader","apdu="+cmd)
            val result = bluetoothObuHandler.b(cmd);
            Log.e("chengGuObuReader","esamtransCommand="+result.a()+"  "+result.b())
            val responseData = result.b();
            // The branches check the hex string, then the byte count. For example,
            // "00AABBCCDD9000" decodes to 7 bytes and takes the size > 5 branch. Exactly 5 bytes,
            // such as "00AABB9000", gives an empty array. Shorter replies, such as "009000", are
            // errors.
            when {
                // Success requires the hex reply to start with "00" and end with "9000"; anything
                // else is an error.
                !responseData.startsWith("00") -> {
                    ApduErrorChecker.throwForCode(responseData)
                    throw ApduException("指令异常: responseData:$responseData")
                }
                !responseData.endsWith("9000") -> {
                    ApduErrorChecker.throwForCode(responseData)
                    throw ApduException("指令异常: responseData:$responseData")
                }
                else -> {
                    val dataBytes = SimpleUtils.hex2bytes(responseData);
                    when {
                        dataBytes.size > 5 -> {
                            val tempData = BytesBuffer()
                            // Offset 3 and length size − 5 span everything between the first 3
                            // bytes and the 2-byte 9000 status. With 7 bytes, that is 2 data
                            // bytes.
                            tempData.append(dataBytes, 3, dataBytes.size - 5)
                            tempData.value
                        }
                        dataBytes.size == 5 -> ByteArray(0)
                        else -> {
                            // ApduErrorChecker gets first chance to throw a code-specific
                            // exception; the generic ApduException only follows if it returns.
                            ApduErrorChecker.throwForCode(responseData)
                            throw ApduException("指令异常: responseData:$responseData")
                        }
                    }
                }
            }
        }
    }

    /**
     * Identical to transmit() in validation and unwrapping, but the command goes through the
     * handler's a(cmd) call instead of b(cmd).
     */
    override suspend fun transmitEncrypted(cmd: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (cmd.isNullOrEmpty()) {
                throw ApduException("指令为空,请重试");
            }
            Log.e("chengGuObuReader","esamapdu="+cmd)
            val result =bluetoothObuHandler.a(cmd);
            Log.e("chengGuObuReader","esamtransCommand="+result.a()+"  "+result.b())
            val responseData = result.b();
            when {
                !responseData.startsWith("00") -> {
                    ApduErrorChecker.throwForCode(responseData)
                    throw ApduException("指令异常: responseData:$responseData")
                }
                !responseData.endsWith("9000") -> {
                    ApduErrorChecker.throwForCode(responseData)
                    throw ApduException("指令异常: responseData:$responseData")
                }
                else -> {
                    val dataBytes = SimpleUtils.hex2bytes(responseData);
                    when {
                        dataBytes.size > 5 -> {
                            val tempData = BytesBuffer()
                            tempData.append(dataBytes, 3, dataBytes.size - 5)
                            tempData.value
                        }
                        dataBytes.size == 5 -> ByteArray(0)
                        else -> {
                            ApduErrorChecker.throwForCode(responseData)
                            throw ApduException("指令异常: responseData:$responseData")
                        }
                    }
                }
            }
        }
    }

    override suspend fun transmitPlain(cmd: String): ByteArray {
        // suspendCoroutine permits a single resume. Whichever callback fires first settles the
        // result, and a second resume would throw IllegalStateException.
        return suspendCoroutine { continuation ->
                if (cmd.isNullOrEmpty()) {
                    // The exception is thrown inside the suspendCoroutine block before any send is
                    // made, so it reaches the caller directly.
                    throw ApduException("指令为空,请重试");
                }
                com.dratetia.bluetoothstatusapi.d.a.e().f().a(
                    com.dratetia.a.b.a.a(cmd),
                    10,
                    5,
                    5,
                    20000,
                    400,
                    object : d {
                        override fun a(type: String, data: ByteArray?): Boolean {
                            // A null payload is turned into an empty array, so success always
                            // yields a non-null result.
                            continuation.resume(data?: ByteArray(0))
                            return true
                        }
                        override fun a(p0: ByteArray?): Boolean {
                            // This failure path carries an empty message, so callers cannot tell
                            // it apart by text.
                            continuation.resumeWithException(ApduException(""))
                            return false
                        }
                    },
                    object : c {
                        // This callback does not resume the coroutine, so the call keeps waiting
                        // for another callback.
                        override fun a() {

                        }

                        override fun b() {

                            // The three connection callbacks fail the call with "connection
                            // disconnected", "connection timed out" and "connection error", the
                            // last followed by the supplied text.
                            continuation.resumeWithException(ApduException("连接断开"))
                        }

                        override fun c() {
                            continuation.resumeWithException(ApduException("连接超时"))
                        }

                        override fun a(p0: String?) {
                            continuation.resumeWithException(ApduException("连接错误 $p0"))
                        }

                    }
                )
        }
    }

}
