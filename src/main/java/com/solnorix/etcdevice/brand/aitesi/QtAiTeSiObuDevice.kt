package com.solnorix.etcdevice.brand.aitesi

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log

import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.bluetooth.protocol.BleManager.ConnectCallback
import com.bluetooth.protocol.BleManager.DisconnectCallback
import com.bluetooth.protocol.BleManager.ScanCallback
import com.bluetooth.protocol.CardReader
import com.bluetooth.protocol.CardResult
import com.bluetooth.protocol.HexLogger
import com.bluetooth.protocol.ResultCallback
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler

import java.lang.reflect.Proxy

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Adapts the callback-based CardReader SDK to suspend calls. Each request blocks an IO thread,
 * polling a flag until the SDK callback arrives or a timeout elapses.
 */
class QtAiTeSiObuDevice(private val context: Context, val artcNSBleSDK: CardReader) : DeviceConnector, EtcCardDevice {
    @Volatile private var connectSuccess = false
    @Volatile private var deviceConnected = false
    @Volatile private var connecting = false // in-flight connect flag
    private var connectElapsed = 0L
    @Volatile private var cardWaiting = false   // waiting flags let the worker thread block until the asynchronous SDK callback arrives
    private var cardElapsed = 0L
    @Volatile private lateinit var mCardResult: CardResult // BLE-SDK response: code/message plus data or APDU response segments (values)
    @Volatile private var esamWaiting = false
    private var esamElapsed = 0L
    @Volatile private  lateinit var mEasmResult: CardResult
    @Volatile private var snWaiting = false
    private var snElapsed = 0L
    @Volatile private  lateinit var mSnResult: CardResult
    // No-op proxy of DeviceConnector
    private val connector: DeviceConnector = Proxy.newProxyInstance(
        DeviceConnector::class.java.classLoader,
        arrayOf(DeviceConnector::class.java),
        NoOpInvocationHandler
    ) as DeviceConnector
    companion object {
        // Throttle BLE connects after a scan hit to once per 5s
        private var lastCardTime = 0L
    }
    init {
        // Register the disconnect listener
        registerDisconnectListener()
    }
    /** Execute a plaintext APDU and return the response bytes without the status word. */
    override suspend fun transmitPlain(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        // An empty APDU is rejected before anything is sent.
        if (apdu.isEmpty()) throw ApduException("指令为空")
        Log.e("QtAiTeSiObuDevice","apdu="+apdu)
        // Send the plaintext instruction
        val cardResult = transmitCardApdu(apdu)
        // On a non-zero code, fail when there is no response or the last segment ends with FEFE
        if (cardResult.code != 0) {
            val values = cardResult.values
            // A non-zero code is still accepted when the SDK returned segments and the last one
            // does not end in FEFE; the 9000 check below then decides.
            if (values == null || values.isEmpty() || values[values.size - 1].endsWith("FEFE")){
                throw Exception("apducode:" + cardResult.code + "msg:" + cardResult.message)
            }
        }
        val values = cardResult.values
        if (values == null || values.isEmpty()) {
            throw Exception("apducode:" + cardResult.code + "msg:" + cardResult.message + "(指令响应数据为null)")
        }
        // Only the first segment is inspected, because one APDU is sent per call.
        val responseData = values[0]
        Log.e("QtAiTeSiObuDevice","responseData="+responseData)
        if (!responseData.endsWith("9000")) {
            // The command did not complete normally (card returned an APDU error)
            throw Exception(responseData)
        }
        val resp = SimpleUtils.hex2bytes(responseData)
        // The last two bytes are the status word. For example, "6F0A9000" decodes to 4 bytes and
        // 6F 0A is returned, while a bare "9000" yields an empty array.
        if (resp.size > 1) {
            // Strip the trailing SW1SW2
            val buffer = BytesBuffer()
            buffer.append(resp, 0, resp.size - 2)
            buffer.value
        } else {
            SimpleUtils.hex2bytes(responseData)
        }
    }
    /** Execute an APDU on the ESAM and return the response bytes without the status word. */
    override suspend fun transmitSecure(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) throw ApduException("指令为空")
        Log.e("QtAiTeSiObuDevice","esamApdu="+apdu)
        val esamcardResult = transmitEsamApdu(apdu)
        if (esamcardResult.code != 0) {
            val values = esamcardResult.values
            if (values == null || values.isEmpty() || values[values.size - 1].endsWith("FEFE")){
                throw Exception("esamcode:" + esamcardResult.code + "msg:" + esamcardResult.message)
            }
        }
        val values = esamcardResult.values
        if (values == null || values.isEmpty()) {
            throw Exception("esamcode:" + esamcardResult.code + "msg:" + esamcardResult.message + "(指令响应数据为null)")
        }
        val responseData = values[0]
        Log.e("QtAiTeSiObuDevice","esamResponseData="+responseData)
        if (!responseData.endsWith("9000")) {
            // The command did not complete normally (card returned an APDU error)
            throw Exception(responseData)
        }
        val resp = SimpleUtils.hex2bytes(responseData)
        if (resp.size > 1) {
            // Strip the trailing SW1SW2
            val buffer = BytesBuffer()
            buffer.append(resp, 0, resp.size - 2)
            buffer.value
        } else {
            SimpleUtils.hex2bytes(responseData)
        }
    }

    /**
     * Read the OBU SN with command 0xC0; returns "" on failure.
     */
    override suspend fun getSn(): String = withContext(Dispatchers.IO) {
        try {
            val cardResult = transmitSnCommand()
            // A null result, a non-zero code, missing data or a payload of at most one byte all
            // yield "" rather than an exception.
            if (cardResult?.code != 0 || cardResult.data == null || cardResult.data.size <= 1) {
                return@withContext ""
            }
            val resp = cardResult.data
            Log.e("QtAiTeSiObuDevice", "readSnNumber(0xc0)==sn==" + String(resp, Charsets.UTF_8))
            // The returned SN is the hex text of the raw bytes, two characters per byte. The UTF-8
            // string above is only logged.
            val sn = HexLogger.bytesToHex(cardResult.data)

            sn
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    // === Base Class Overrides ===
    /** Connect the OBU device (establish the BLE connection and complete the handshake). */
    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        val ok = if (isConnected()) true else connectOnce()  // already connected: skip scanning; otherwise scan and connect
        if (ok){
            ConnectResult.CONNECT_SUCCESS
        }else{
            ConnectResult.NOT_FOUND
        }
    }

    /**
     * Scan, connect and handshake, blocking until the callback reports a result.
     * connecting marks the operation as in flight; the outcome is stored in connectSuccess.
     * Returns false after 20 s without a result.
     */
    private fun connectOnce(): Boolean {
        // Reset the result flag and elapsed counter, start scanning and handshaking, then wait.
        connectSuccess = false
        // The callbacks below clear this flag, which ends the polling loop.
        connecting = true
        connectElapsed = 0L
        scanBleDevice(object : ConnectionCallback {
            override fun onSuccess() {
                connectSuccess = true
                connecting = false
            }
            override fun onFailure(errMsg: String) {
                connectSuccess = false
                connecting = false
            }
        })
        // Poll until the callback completes or the timeout is reached.
        while (connecting) {
            try {
                Thread.sleep(50)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            connectElapsed += 50
            if (connectElapsed >= 20_000) {
                artcNSBleSDK.stopScan()
                artcNSBleSDK.disconnect()
                connectSuccess = false
                connecting = false
                Log.e("QtAiTeSiObuDevice", "connectObu=====(超时)")
            }
        }
        return connectSuccess
    }

    /**
     * deviceConnected is not cleared here; only the disconnect listener resets it.
     */
    override suspend fun disconnect() {
        artcNSBleSDK.stopScan()
        artcNSBleSDK.disconnect()
        Log.e("QtAiTeSiObuDevice", "disconnect=====(" + deviceConnected + ")")
    }

    /**
     * Reads only the flag set by onConnected and the disconnect listener; the SDK is not queried.
     */
    override fun isConnected2(): Boolean = isConnected()

    override fun isConnected(): Boolean = checkConnected()
    override fun close() {
        try {
            // Exceptions from the inherited close are logged and swallowed.
            super<EtcCardDevice>.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDeviceConnected(deviceConnected: Boolean) {
        this.deviceConnected = deviceConnected
    }

    /**
     * Scan for the OBU device and connect to a found device, at most once per 5 s.
     */
    private fun scanBleDevice(callback: ConnectionCallback) {
        try {
            artcNSBleSDK.startScan("AT", object : ScanCallback {
                override fun onScanError(errMsg: String) {
                    Log.e("QtAiTeSiObuDevice", "scanBleDeviceonFail=====($errMsg)")
                    callback.onFailure("未扫描到OBU设备,请检查OBU设备蓝牙是否打开($errMsg)")
                }
                override fun onDeviceFound(device: BluetoothDevice) {
                    Log.e("QtAiTeSiObuDevice", "scanBleDeviceononSuccess=====")
                    // A refused hit stops the scan without calling the callback, so connectOnce
                    // keeps waiting until its 20 s timeout.
                    if (canRetryConnect()) {
                        Log.e("QtAiTeSiObuDevice", "qtAiTeSiConnectBleDevice=====")
                        connectDevice(device, callback)
                    } else {
                        Log.e("QtAiTeSiObuDevice", "isCanWait5Connect==stopScan===")
                        artcNSBleSDK.stopScan()
                    }
                }
            })
        } catch (e: Exception) {
            // An exception from startScan itself is reported as a failure, so the wait ends at
            // once instead of timing out.
            callback.onFailure("连接异常")
        }
    }

    /** Allow a connect only if more than 5 s passed since the last one. */
    private fun canRetryConnect(): Boolean {
        val now = System.currentTimeMillis()
        // lastCardTime lives in the companion object, so the 5 s window is shared by every
        // instance. abs() counts a backward clock jump by its size. For example, with a last stamp
        // of 10 000 ms, a call at 14 000 gives a gap of 4 000 and is refused, while a call at 15
        // 001 is allowed.
        val diff = abs(now - lastCardTime)
        return if (diff > 5000) {
            // The stamp moves only when a connect is allowed, so refused attempts do not extend
            // the window.
            lastCardTime = now
            true
        } else {
            false
        }
    }

    /**
     * Connect to the specified BLE device; on success run the device handshake.
     */
    private fun connectDevice(device: BluetoothDevice, callback: ConnectionCallback) {
        artcNSBleSDK.connect(context, device, object : ConnectCallback {
            override fun onConnectError(errMsg: String) {
                Log.e("QtAiTeSiObuDevice", "connectBleDeviceFail=====($errMsg)")
                callback.onFailure("OBU连接失败,请重试($errMsg)")
                artcNSBleSDK.disconnect()
            }

            override fun onConnected() {
                Log.e("QtAiTeSiObuDevice", "connectBleDeviceonSuccess=====")
                // From here isConnected() reports true, even while the handshake is pending or
                // after it fails, until the disconnect listener clears the flag.
                setDeviceConnected(true)
                initDeviceHandshake(callback)
            }
        })
    }

    /** Read the device-connected state. */
    private fun checkConnected(): Boolean {
        Log.e("QtAiTeSiObuDevice", "qtATeSiIsConnect=====($deviceConnected)")
        return deviceConnected
    }

    /** Run the device handshake after a successful connection. */
    private fun initDeviceHandshake(callback: ConnectionCallback) {
        artcNSBleSDK.handshake(object : ResultCallback {
            override fun onResult(result: CardResult) {
                // Only code 0 counts as success; any other code stops the scan and drops the link
                // before reporting failure.
                if (result.code == 0) {
                    Log.e("QtAiTeSiObuDevice", "initDeviceSuccess=====")
                    callback.onSuccess()
                } else {
                    Log.e("QtAiTeSiObuDevice", "initDeviceFail=====${result.code}${result.message}")
                    artcNSBleSDK.stopScan()
                    artcNSBleSDK.disconnect()
                    callback.onFailure("设备握手失败,请重试连接设备")
                }
            }
        })
    }

    /**
     * Register a disconnect listener to keep the device-connected state in sync.
     */
    private fun registerDisconnectListener() {
        artcNSBleSDK.setDisconnectListener(object : DisconnectCallback {
            override fun onDisconnected() {
                Log.e("QtAiTeSiObuDevice", "onDisconnected=======")
                setDeviceConnected(false)
            }
        })
    }

    /** Send an APDU to the card and block until the response arrives or 15 s elapse. */
    private fun transmitCardApdu(apdu: String): CardResult {
        // A fresh CardResult is stored before sending, so a timeout writes into it instead of into
        // a previous response. 750 ticks of 20 ms make 15 s.
        cardElapsed = 0
        val apdus = arrayOf(apdu)
        val pending = CardResult()
        synchronized(this) {
            cardWaiting = true  // reset the response flag
            mCardResult = pending
        }
        artcNSBleSDK.sendPicc(apdus,  object : ResultCallback {
            override fun onResult(result: CardResult) {
                synchronized(this@QtAiTeSiObuDevice) {
                    if (mCardResult !== pending) return
                    mCardResult = result  // store the callback result
                    cardWaiting = false  // cleared when the response arrives; the worker thread exits the wait
                }
            }
        })
        while (cardWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cardElapsed += 20
            if (cardElapsed >= 15_000) {
                // The timeout is reported as code -1, which transmitPlain turns into an exception.
                mCardResult.code =-1
                mCardResult.message="超时"
                cardWaiting = false  // 超时,释放
            }
        }
        return mCardResult
    }

    /**
     * This is the ESAM counterpart of transmitCardApdu, with its own flag, counter and result, so
     * card and ESAM waits share no state. It has the same 15 s limit.
     */
    private fun transmitEsamApdu(apdu: String): CardResult {
        esamElapsed = 0
        val apdus = arrayOf(apdu)
        esamWaiting = true  // 重置等待
        mEasmResult = CardResult()
        artcNSBleSDK.sendEsam(apdus, object : ResultCallback {
            override fun onResult(result: CardResult) {
                mEasmResult = result  // 写入响应结果
                esamWaiting = false  // 收到响应即解除等待,释放 worker 线程退出阻塞
            }
        })
        while (esamWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            esamElapsed += 20
            if (esamElapsed >= 15_000) {
                mEasmResult.code =-1
                mEasmResult.message="超时"
                esamWaiting = false  // 超时,释放
            }
        }
        return mEasmResult
    }
    /**
     * Sends the single byte 0xC0 as a raw command rather than an APDU, with the same 15 s wait.
     */
    private fun transmitSnCommand(): CardResult {
        snElapsed = 0
        snWaiting = true  // 重置等待
        mSnResult = CardResult()
        val command = byteArrayOf(0xC0.toByte())
        artcNSBleSDK.sendCommand(command, object : ResultCallback {
            override fun onResult(result: CardResult) {
                mSnResult = result  // 写入响应结果
                snWaiting = false  // 收到响应即解除等待,释放 worker 线程退出阻塞
            }
        })

        while (snWaiting) {
            try {
                Thread.sleep(20)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            snElapsed += 20
            if (snElapsed >= 15_000) {
                mSnResult.code =-1
                mSnResult.message="超时"
                snWaiting = false  // 超时,释放
            }
        }
        return mSnResult
    }

    /** Return the manufacturer name. */
    override fun getMfr(): String = "QT_AITESI"
}
