/*
 * Wraps a BluetoothController so that suspend callers can send card APDUs and ESAM APDUs, read a
 * serial value and connect, each as one request that waits for its answer. Each request sets a
 * waiting flag and starts an asynchronous controller call. The call's callback fills a CardResult
 * (or the connected flag) and clears the waiting flag. Meanwhile the calling thread polls that
 * flag, every 20 ms or every 50 ms for connect, until it clears or a timeout of 15 s (30 s for
 * connect) is reached. The public suspend methods run this polling on Dispatchers.IO.
 * Per-operation state lives in fields rather than locals, one set per kind of request.
 */
package com.solnorix.etcdevice.brand.aitesi

import android.content.Context
import android.util.Log
import com.bluetooth.protocol.CardResult
import com.elterio.bluetooth.BluetoothCallbacks
import com.elterio.bluetooth.BluetoothController
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceSession
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 爱特斯 OBU 设备实现，通过蓝牙 SDK 收发 APDU 指令。
 */
class AiTeSiObuDevice(
    private val context: Context,
    private val mAiTeSiGd: BluetoothController,
) : DeviceSession, EtcCardDevice {

    /**
     * Each waiting flag is set by the calling thread and cleared either by a controller callback
     * or by the timeout check; each elapsed counter holds milliseconds of sleep for the current
     * request.
     */
    private var apduWaiting = false
    private var apduElapsed = 0L
    private var esamWaiting = false
    private var esamElapsed = 0L
    private var snWaiting = false
    private var snElapsed = 0L
    private var connectWaiting = false
    private var connectElapsed = 0L

    private var connected = false
    /**
     * Replaced with a fresh instance on every sendApdu call; the callbacks compare against their
     * own instance by identity.
     */
    private var apduResult = CardResult()
    private var esamResult = CardResult()
    private var snResult = CardResult()
    private var pendingResult1 = CardResult()
    private var pendingResult2 = CardResult()
    private var pendingResult3 = CardResult()

    /**
     * Accepts the result when code is 0 or any response string exists, then only a first string
     * ending in the 9000 status returns data; every other outcome throws with the code and message
     * or the raw response.
     */
    override suspend fun transmitPlain(apduHex: String): ByteArray = withContext(Dispatchers.IO) {
        if (apduHex.isEmpty()) throw ApduException("指令为空")
        Log.e("GdAiTeSiObu", "apdu=$apduHex")
        val result = sendApdu(apduHex)
        if (result.code == 0 || (result.values != null && result.values.isNotEmpty())) {
            if (result.values != null && result.values.isNotEmpty()) {
                val responseData = result.values[0]
                Log.e("GdAiTeSiObu", "responseData=${responseData}")
                if (responseData.endsWith("9000")) {
                    val buffer = SimpleUtils.hex2bytes(responseData)
                    val returnbuffer = if (buffer.size > 1) {
                        // The status word is dropped: for "0102039000", hex2bytes gives 5 bytes,
                        // validLen is 3 and 01 02 03 is returned.
                        val validLen = buffer.size - 2
                        BytesBuffer().apply { append(buffer, 0, validLen) }.value
                    } else {
                        SimpleUtils.hex2bytes(responseData)
                    }
                    return@withContext returnbuffer
                } else {
                    // A non-9000 response is thrown with its raw hex as the message, so the caller
                    // still sees the status word.
                    throw Exception(responseData)
                }
            } else {
                throw Exception("apducode:${result.code}"+"msg:${result.message}(指令响应数据为null)")
            }
        } else {
            throw Exception("apducode:${result.code}"+"msg:${result.message}")
        }
    }

    /**
     * Same acceptance and stripping rules as transmitPlain, but the command goes through
     * queryParams and the error texts start with "esamcode".
     */
    override suspend fun transmitSecure(apduHex: String): ByteArray = withContext(Dispatchers.IO) {
        if (apduHex.isEmpty()) throw ApduException("指令为空")
        Log.e("GdAiTeSiObu", "esamApdu=$apduHex")
        val result = sendEsamApdu(apduHex)
        val returnbuffer: ByteArray
        if (result.code == 0 || (result.values != null && result.values.isNotEmpty())) {
            if (result.values != null && result.values.isNotEmpty()) {
                val responseData= result.values[0]
                Log.e("GdAiTeSiObu", "esamResponseData=${responseData}")
                if (responseData.endsWith("9000")) {
                    val buffer=SimpleUtils.hex2bytes(responseData)
                    if (buffer.size > 1) {
                        val rlen = buffer.size - 2
                        val tempData = BytesBuffer()
                        tempData.append(buffer, 0, rlen)
                        returnbuffer = tempData.value
                    } else {
                        returnbuffer = SimpleUtils.hex2bytes(responseData)
                    }
                } else {
                    throw Exception(responseData)
                }
            } else {
                throw Exception("esamcode:${result.code}"+"msg:${result.message}(指令响应数据为null)")
            }
        } else {
            throw Exception("esamcode:${result.code}"+"msg:${result.message}")
        }
        returnbuffer
    }

    /**
     * Returns the first value only when code is 0 and at least one value exists; a timeout, an
     * error callback or any thrown exception all yield an empty string.
     */
    override suspend fun getSn(): String = withContext(Dispatchers.IO) {
        try {
            val sResult = readSnNumber()
            if (sResult.code == 0 && sResult.values != null && sResult.values.size > 0) {
                Log.e("GdAiTeSiObu", "readSnNumber==sn==${sResult.values[0]}")
                sResult.values[0]
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * An existing connection is reused without calling connectObu; otherwise any failure,
     * including the 30 s timeout, is reported as NOT_FOUND.
     */
    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        if (isConnected2()) {
            ConnectResult.CONNECT_SUCCESS
        } else if (connectObu()) {
            ConnectResult.CONNECT_SUCCESS
        } else {
            ConnectResult.NOT_FOUND
        }
    }

    /**
     * Disconnects first and then stops any scan on the same controller.
     */
    override suspend fun disconnect() {
        mAiTeSiGd.disconnect()
        mAiTeSiGd.stopScan()
    }

    override fun isConnected2(): Boolean = mAiTeSiGd.isConnected()

    override fun getMfr(): String = "AITESI"

    /**
     * 发送卡片APDU指令，阻塞等待回调结果（超时15秒）
     */
    private fun sendApdu(apdu: String): CardResult {
        apduElapsed = 0
        // The flag is raised before sendParams, so a callback that runs before sendParams returns
        // can still clear it; raised afterwards, it would leave the loop waiting for the full
        // timeout.
        apduWaiting = true
        val result = CardResult()
        // Publishing the new instance makes callbacks from an earlier call fail the identity check
        // below, so they cannot touch this request's result.
        apduResult = result
        val apduList = arrayOf(apdu)
        mAiTeSiGd.sendParams(apduList, object : BluetoothCallbacks.ArrayCommandCallback {
            override fun onError(err: String) {
                if (apduResult !== result) return
                apduResult.code = -1
                apduResult.message = err
                apduWaiting = false
            }

            override fun onSuccess(responseData: Array<String>) {
                if (apduResult !== result) return
                // An empty response array is treated as a failure with code -1.
                if (responseData.isNotEmpty()) {
                    apduResult.code = 0
                    apduResult.values = responseData
                } else {
                    apduResult.code = -1
                    apduResult.message = "card返回数据null"
                }
                apduWaiting = false
            }
        })
        // Elapsed time counts only the 20 ms sleeps, so the timeout allows at most 750 iterations;
        // the wall time can be longer.
        while (apduWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            apduElapsed += 20
            if (apduElapsed >= 15000) {
                apduResult.code = -1
                apduResult.message = "超时"
                apduWaiting = false
            }
        }
        return apduResult
    }

    /**
     * 发送ESAM指令，阻塞等待回调结果（超时15秒）
     */
    private fun sendEsamApdu(apdu: String): CardResult {
        esamElapsed = 0
        esamWaiting = true
        val result = CardResult()
        // Same publish-then-identity-check scheme as sendApdu, applied to ESAM requests.
        esamResult = result
        val apduList = arrayOf(apdu)
        mAiTeSiGd.queryParams(apduList, object : BluetoothCallbacks.ArrayQueryCallback {
            override fun onError(err: String) {
                if (esamResult !== result) return
                esamResult.code = -1
                esamResult.message = err
                esamWaiting = false
            }

            override fun onSuccess(responseData: Array<String>) {
                if (esamResult !== result) return
                if (responseData.isNotEmpty()) {
                    esamResult.code = 0
                    esamResult.values = responseData
                } else {
                    esamResult.code = -1
                    esamResult.message = "esam返回数据null"
                }
                esamWaiting = false
            }
        })
        while (esamWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            esamElapsed += 20
            if (esamElapsed >= 15000) {
                esamResult.code = -1
                esamResult.message = "超时"
                esamWaiting = false
            }
        }
        return esamResult
    }

    /**
     * 读取sn
     */
    private fun readSnNumber(): CardResult {
        snElapsed = 0
        snWaiting = true
        // These callbacks have no identity check; they write to whatever instance snResult holds
        // when they fire.
        snResult = CardResult()
        // The string that reset delivers on success is taken as the serial number.
        mAiTeSiGd.reset(object : BluetoothCallbacks.CommandCallback {
            override fun onSuccess(responseData: String) {
                snResult.code = 0
                snResult.values = arrayOf(responseData)
                snWaiting = false
            }

            override fun onError(s: String) {
                snResult.code = -1
                snResult.message = s
                snWaiting = false
            }
        })
        while (snWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            snElapsed += 20
            if (snElapsed >= 15000) {
                snResult.code = -1
                snResult.message = "超时"
                snWaiting = false
            }
        }
        return snResult
    }

    /**
     * 连接OBU设备
     */
    private fun connectObu(): Boolean {
        // Cleared first, so the method returns false after an error callback or a timeout.
        connected = false
        connectWaiting = true
        connectElapsed = 0
        mAiTeSiGd.connect(context, object : BluetoothCallbacks.ConnectCallback {
            override fun onSuccess() {
                connected = true
                connectWaiting = false
            }

            override fun onError(s: String?) {
                connected = false
                connectWaiting = false
            }
        })
        // Polls in 50 ms steps, so the 30000 ms limit allows at most 600 iterations.
        while (connectWaiting) {
            try {
                Thread.sleep(50)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            connectElapsed += 50
            if (connectElapsed >= 30000) {
                connected = false
                connectWaiting = false
                Log.e("GdAiTeSiObu", "connectObu=====(超时)")
            }
        }
        // Holds true only if onSuccess ran before the timeout cleared the waiting flag.
        return connected
    }
}
