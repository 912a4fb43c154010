/*
 * Wraps a Bluetooth OBU card reader as a DeviceLink and EtcDevice by turning the SDK object's
 * callback calls into blocking calls run inside coroutine contexts. connect goes through scanBle,
 * connectBle and initDevice, and the outcome comes back through an ObuCallback to the polling loop
 * in scanAndConnect. transmit and transmitEncrypted each send one hex command through
 * sendCardCommand or sendEsamCommand. They then trim the last two bytes from a reply that contains
 * 9000. Each blocking helper owns a waiting flag, an elapsed counter and a result field that are
 * set before the SDK call and cleared by its callback, so calls of the same kind must not overlap.
 */
package com.solnorix.etcdevice.brand.aitesi

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 蓝牙OBU读卡设备封装
 */
class QtAiTeSiDeviceObuReader(
    private val context: Context, val artcNSBleSDK: com.a.a.b
) : DeviceLink, EtcDevice {
    /**
     * scanAndConnect polls these fields: its callback sets connectSuccess and clears
     * connectWaiting. connected is tracked apart from them; connectBle sets it and the callback
     * registered in init clears it.
     */
    private var connectWaiting = false
    private var connectElapsed = 0L
    private var connectSuccess = false
    private var connected = false

    /**
     * The card, ESAM and SN groups follow the same wait pattern, and each group is used only by
     * its own helper.
     */
    private var cardWaiting = false
    private var cardElapsed = 0L
    private lateinit var cardResult: com.a.a.c

    private var esamWaiting = false
    private var esamElapsed = 0L
    private lateinit var esamResult: com.a.a.c

    private var snWaiting = false
    private var snElapsed = 0L
    private lateinit var snResult: com.a.a.c

    companion object {
        /**
         * Shared by every instance, so the 5 s throttle in canRetryConnect applies across readers.
         * Its start value of 0 lets the first check pass.
         */
        private var lastCheckTime: Long = 0

    }

    init {
        // Registered once per instance, so losing the link clears connected whichever operation is
        // running.
        registerDisconnectCallback()
    }

    override suspend fun transmit(apdu: String): ByteArray = withContext(Dispatchers.b()) {
        if (apdu.isEmpty()) {
            throw ApduException("指令为空")
        }
        //指令下发
        Log.e("QtAiTeSiObuDevice", "apdu=$apdu")
        var result = sendCardCommand(apdu)
        // A nonzero code is fatal only when d is null or empty, or when its last entry contains
        // FEFE. Otherwise the reply in d[0] is still parsed below.
        if (result.a != 0) {
            if (result.d == null || result.d.isEmpty() || result.d.last().contains("FEFE")) {
                throw Exception("apducode:${result.a}msg:${result.b}")
            }
        }

        if (result.d != null && result.d.isNotEmpty()) {
            val responseData = result.d[0]
            Log.e("QtAiTeSiObuDevice", "responseData=$responseData")
            // Any reply without 9000 is thrown with the reply itself as the message.
            if (responseData.contains("9000")) {
                val resultBytes = SimpleUtils.hex2bytes(responseData)
                // Example: "A1B29000" becomes the four bytes A1 B2 90 00, and the two bytes A1 B2
                // are returned. A conversion of one byte or fewer is returned unchanged.
                return@withContext if (resultBytes.size > 1) {
                    BytesBuffer().apply {
                        append(
                            resultBytes, 0, resultBytes.size - 2
                        )
                    }.value
                } else {
                    SimpleUtils.hex2bytes(responseData)
                }
            } else {
                throw Exception(responseData)
            }
        } else {
            throw Exception("apducode:${result.a}msg:${result.b}(指令响应数据为null)")
        }
    }

    /**
     * Handles replies exactly as transmit does, but sends through sendEsamCommand and uses
     * esam-prefixed error messages.
     */
    override suspend fun transmitEncrypted(apdu: String): ByteArray =
        withContext(Dispatchers.b()) {
            if (apdu.isEmpty()) throw ApduException("指令为空")
            //指令下发
            Log.e("QtAiTeSiObuDevice", "esamApdu=$apdu")
            var result = sendEsamCommand(apdu)
            if (result.a != 0) {
                if (result.d == null || result.d.isEmpty() || result.d.last().contains("FEFE")) {
                    throw Exception("esamcode:${result.a}msg:${result.b}")
                }
            }
            if (result.d != null && result.d.isNotEmpty()) {
                val responseData = result.d[0]
                Log.e("QtAiTeSiObuDevice", "esamResponseData=$responseData")
                if (responseData.contains("9000")) {
                    val resultBytes = SimpleUtils.hex2bytes(responseData)
                    return@withContext if (resultBytes.size > 1) {
                        BytesBuffer().apply {
                            append(
                                resultBytes, 0, resultBytes.size - 2
                            )
                        }.value
                    } else {
                        SimpleUtils.hex2bytes(responseData)
                    }
                } else {
                    throw Exception(responseData)
                }
            } else {
                throw Exception("esamcode:${result.a}msg:${result.b}(指令响应数据为null)")
            }
        }

    /**
     * Returns an empty string when the code is nonzero, when c is null or one byte or shorter, or
     * when anything throws. Otherwise it returns what com.a.a.g.b gives for c.
     */
    override suspend fun readInfo(): String = withContext(Dispatchers.b()) {
        try {
            val result = readSnResult()
            if (result.a == 0) {
                if (result.c != null && result.c.size > 1) {
                    Log.e(
                        "QtAiTeSiObuDevice", "readSnNumber(0xc0)==sn==${String(result.c)}"
                    )
                    com.a.a.g.b(result.c)
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    override val deviceId: String get() = "QT_AITESI"

    /**
     * A true connected flag skips scanning. Every failure of scan, connection, handshake or the 20
     * s limit is reported as NOT_FOUND.
     */
    override suspend fun connect(): ConnectResult = withContext(Dispatchers.b()) {
        if (isConnected()) {
            return@withContext ConnectResult.CONNECT_SUCCESS
        }
        return@withContext if (scanAndConnect()) {
            ConnectResult.CONNECT_SUCCESS
        } else {
            ConnectResult.NOT_FOUND
        }
    }

    /**
     * connected is left unchanged here. It becomes false only when the callback from
     * registerDisconnectCallback fires.
     */
    override suspend fun disconnect() {
        artcNSBleSDK.b()
        artcNSBleSDK.c()
        Log.e("QtAiTeSiObuDevice", "disconnect=====(${connected})")
    }

    override fun isConnected(): Boolean = checkConnected()

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * Exceptions from the EtcDevice default onStart are printed and not rethrown.
     */
    override fun onStart() {
        try {
            super<EtcDevice>.onStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Blocks the calling thread until a callback from scanBle, connectBle or initDevice clears
     * connectWaiting, or until the limit is reached, and then returns the last connectSuccess.
     */
    private fun scanAndConnect(): Boolean {
        connectSuccess = false
        connectWaiting = true
        connectElapsed = 0L
        scanBle(object : ObuCallback {
            override fun onSuccess() {
                connectSuccess = true
                connectWaiting = false
            }

            override fun onFailure(msg: String) {
                connectSuccess = false
                connectWaiting = false
            }
        })
        // The counter adds only sleep time, so the limit is reached after 400 polls of 50 ms
        // (20000 / 50).
        while (connectWaiting) {
            try {
                Thread.sleep(50)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            connectElapsed += 50
            // On timeout the loop calls b and c on the SDK object and reports failure, whether or
            // not a callback arrives later.
            if (connectElapsed >= 20000L) {
                artcNSBleSDK.b()
                artcNSBleSDK.c()
                connectSuccess = false
                connectWaiting = false
                Log.e("QtAiTeSiObuDevice", "connectObu=====(超时)")
            }
        }
        return connectSuccess
    }

    private fun checkConnected(): Boolean {
        Log.e("QtAiTeSiObuDevice", "qtATeSiIsConnect=====(${connected})")
        return connected
    }

    private fun canRetryConnect(): Boolean {
        val current = System.currentTimeMillis()
        // abs also covers a clock that moves backwards. Example: a check at t passes; one at
        // t+3000 fails; one at t+6000 passes and resets the window.
        return if (abs(current - lastCheckTime) > 5000) {
            lastCheckTime = current
            true
        } else {
            false
        }
    }

    private fun registerDisconnectCallback() {
        artcNSBleSDK.a(object : com.a.a.d.c {
            override fun a() {
                Log.e("QtAiTeSiObuDevice", "onDisconnected=======")
                setConnected(false)
            }
        })
    }

    private fun scanBle(callback: ObuCallback) {
        try {
            artcNSBleSDK.a("AT", object : com.a.a.d.d {
                override fun a(device: BluetoothDevice) {
                    Log.e("QtAiTeSiObuDevice", "scanBleDeviceononSuccess=====")
                    // When the throttle refuses, the callback is not called, so scanAndConnect
                    // waits until its 20 s limit.
                    if (canRetryConnect()) {
                        Log.e("QtAiTeSiObuDevice", "qtAiTeSiConnectBleDevice=====")
                        connectBle(device, callback)
                    } else {
                        Log.e("QtAiTeSiObuDevice", "isCanWait5Connect==stopScan===")
                        artcNSBleSDK.b()
                    }
                }

                override fun a(errMsg: String) {
                    Log.e("QtAiTeSiObuDevice", "scanBleDeviceonFail=====(${errMsg})")
                    callback.onFailure("未扫描到OBU设备,请检查OBU设备蓝牙是否打开(${errMsg})")
                }
            })
        } catch (e: Exception) {
            callback.onFailure("连接异常")
        }
    }

    private fun connectBle(device: BluetoothDevice, callback: ObuCallback) {
        artcNSBleSDK.a(context, device, object : com.a.a.d.b {
            override fun a() {
                Log.e("QtAiTeSiObuDevice", "connectBleDeviceonSuccess=====")
                // connected is set as soon as the link is up, before the handshake result arrives.
                setConnected(true)
                initDevice(callback)
            }

            override fun a(errMsg: String) {
                Log.e("QtAiTeSiObuDevice", "connectBleDeviceFail=====(${errMsg})")
                callback.onFailure("OBU连接失败,请重试(${errMsg})")
                artcNSBleSDK.c()
            }
        })
    }

    private fun initDevice(callback: ObuCallback) {
        artcNSBleSDK.a(object : com.a.a.a {
            override fun a(result: com.a.a.c) {
                // Only code 0 counts as a successful handshake. Any other code calls b and c on
                // the SDK object and then reports failure.
                if (result.a == 0) {
                    Log.e("QtAiTeSiObuDevice", "initDeviceSuccess=====")
                    callback.onSuccess()
                } else {
                    Log.e("QtAiTeSiObuDevice", "initDeviceFail=====${result.a}${result.b}")
                    artcNSBleSDK.b()
                    artcNSBleSDK.c()
                    callback.onFailure("设备握手失败,请重试连接设备")
                }
            }
        })
    }

    /**
     * A fresh result object is created before sending, so a timeout writes its -1 code onto that
     * object and not onto an earlier reply.
     */
    private fun sendCardCommand(command: String): com.a.a.c {
        cardElapsed = 0
        cardWaiting = true
        cardResult = com.a.a.c()
        artcNSBleSDK.a(
            arrayOf(command),
            object : com.a.a.a {
                override fun a(result: com.a.a.c) {
                    cardResult = result
                    cardWaiting = false
                }
            })
        while (cardWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cardElapsed += 20
            // 15000 / 20 gives 750 polls. On timeout the -1 code makes transmit treat the reply as
            // failed.
            if (cardElapsed >= 15000L) {
                cardResult.a = -1
                cardResult.b = "超时"
                cardWaiting = false
            }
        }
        return cardResult
    }

    /**
     * Same wait pattern as sendCardCommand, with its own fields, but sent through b on the SDK
     * object.
     */
    private fun sendEsamCommand(command: String): com.a.a.c {
        esamElapsed = 0
        esamWaiting = true
        esamResult = com.a.a.c()
        artcNSBleSDK.b(
            arrayOf(command),
            object : com.a.a.a {
                override fun a(result: com.a.a.c) {
                    esamResult = result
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
            if (esamElapsed >= 15000L) {
                esamResult.a = -1
                esamResult.b = "超时"
                esamWaiting = false
            }
        }
        return esamResult
    }

    /**
     * Same wait pattern, sending the single byte 0xc0 and keeping the result in the SN fields for
     * readInfo.
     */
    private fun readSnResult(): com.a.a.c {
        snElapsed = 0
        snWaiting = true
        snResult = com.a.a.c()
        artcNSBleSDK.a(byteArrayOf(0xc0.toByte()), object : com.a.a.a {
            override fun a(result: com.a.a.c) {
                snResult = result
                snWaiting = false
            }
        })
        while (snWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            snElapsed += 20
            if (snElapsed >= 15000L) {
                snResult.a = -1
                snResult.b = "超时"
                snWaiting = false
            }
        }
        return snResult
    }
}
