/*
 * Wraps an ObuInterface Bluetooth OBU handle as a card device that connects, authenticates and
 * sends APDUs. connect() either reuses a connection that JingYiDeviceRegistry reports, or starts a
 * scan whose callback picks a device by name, connects, and resumes the suspended coroutine with
 * the outcome. On a successful connection, loadDeviceInfo fills the serial, version and name
 * fields that getSn and version later return. Connection state lives in JingYiDeviceRegistry, not
 * in this instance. The command methods run on Dispatchers.IO and turn non-zero SDK codes into
 * ApduException.
 */
package com.solnorix.etcdevice.brand.jingyi.obu

import android.bluetooth.BluetoothDevice
import com.lannovio.ble.sdk.callback.OnBleScanCallback
import com.lannovio.ble.sdk.callback.OnConnectCallback
import com.lannovio.ble.sdk.manager.entity.ConnectStatus
import com.lannovio.ble.sdk.manager.entity.GvApiResult
import com.lannovio.ble.sdk.manager.impl.ObuInterface
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.connection.DeviceConnector
import com.solnorix.etcdevice.brand.jingyi.JingYiDeviceRegistry
import com.solnorix.etcdevice.brand.jingyi.auth.JingYiAuth
import com.solnorix.etcdevice.brand.jingyi.auth.JingYiAuthHandler
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnection
import com.solnorix.etcdevice.device.DeviceSession
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.GsonUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * getSession hands out a DeviceConnector built over this same object, so that connector calls back
 * into these methods.
 */
class JingyiDevice(private val obuInterface: ObuInterface) : JingYiAuth, DeviceSession, EtcCardDevice {
    override var version: String = ""
    override var deviceName = ""
    private var serialNumber = ""
    private var battery = ""
    private var devAddress = ""
    private var verId = ""

    /**
     * Holds the last authentication code; disconnect resets it to -1.
     */
    private var resultCode = 0

    /**
     * Keeps each distinct device seen during scans; contains relies on BluetoothDevice equality,
     * which compares addresses.
     */
    private val scannedDevices = mutableListOf<BluetoothDevice>()

    private val device = DeviceConnector(this, JingYiAuthHandler(this))

    /**
     * Runs intAuthDev on the IO dispatcher, records its code through setResultCode and returns
     * that same code.
     */
    override suspend fun authenticate(type: Int, key: String, value: String): Int {
        return withContext(Dispatchers.IO) {
            val auth = obuInterface.intAuthDev(key, value)
            setResultCode(auth.code)
            auth.code
        }
    }

    override suspend fun disconnect() {
        // Only the result code is reset here; the registry status changes when the connect
        // callback's onDisconnect fires.
        resultCode = -1
        val disConnectDevice = obuInterface.disConnectDevice()
        GsonUtils.toJson(disConnectDevice)
    }

    override fun isConnected2(): Boolean = isConnected()

    override fun isConnected(): Boolean {
        // SERVICES_DISCOVERED is set in onConnected and replaced by DISCONNECTED on disconnect,
        // connect failure or scan timeout.
        return JingYiDeviceRegistry.getConnectStatus() == ConnectStatus.SERVICES_DISCOVERED
    }

    override fun getSession(): DeviceConnection {
        return device as DeviceConnection
    }

    // Reuses an existing connection; otherwise scans and connects to the first device whose name matches.
    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // The reuse path still refreshes the cached device info, and loadDeviceInfo may throw.
            if (isConnected()) {
                loadDeviceInfo()
                return@withContext ConnectResult.CONNECT_SUCCESS
            }
            // The coroutine stays suspended until the scan callback resumes it from onConnected,
            // onConnectFail or onScanTimeout.
            suspendCoroutine { continuation ->
                obuInterface.startScan(DeviceScanCallback(continuation))
            }
        }
    }

    inner class DeviceScanCallback(private val continuation: Continuation<ConnectResult>) : OnBleScanCallback {
        override fun onScanResult(device: BluetoothDevice, rssi: Int) {
            addScannedDevice(device)
            val name: String? = device.name
            GsonUtils.toJson(device)
            device.name
            device.address

            // A device matches when its advertised name contains any registered name as a
            // substring, so a registered "AB" matches "AB-1234". Devices with no name are skipped.
            // The first match stops the scan, and the return ends the loop so this callback starts
            // only one connect.
            JingYiDeviceRegistry.getDeviceNames().forEach {
                if (name != null && name.contains(it)) {
                    obuInterface.stopScan()
                    obuInterface.connectDevice(device.address, object : OnConnectCallback {
                        override fun onConnected() {
                            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.SERVICES_DISCOVERED)
                            try {
                                loadDeviceInfo()
                            } catch (e: Exception) {
                                // Resumes with the loading failure and returns early so the
                                // continuation is not resumed a second time; the registry still
                                // reports connected.
                                continuation.resumeWithException(e)
                                return
                            }
                            continuation.resume(ConnectResult.CONNECT_SUCCESS)
                        }

                        override fun onDisconnect() {
                            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.DISCONNECTED)
                        }

                        override fun onConnectFail(result: GvApiResult) {
                            GsonUtils.toJson(result)
                            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.DISCONNECTED)
                            // Maps the SDK failure code to a ConnectResult through fromCode.
                            continuation.resume(ConnectResult.fromCode(result.code))
                        }
                    })
                    return
                }
            }

        }

        override fun onScanTimeout() {
            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.DISCONNECTED)
            continuation.resume(ConnectResult.CONNECT_FAIL)
        }
    }

    /**
     * Sends one APDU through cardCommand. On code 0 it decodes the first hex string of the data
     * array, and a response of at most one byte becomes an empty array. Any other code, including
     * a null result, throws ApduException carrying the code and message.
     */
    override suspend fun transmitPlain(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            val cardCommand = obuInterface.cardCommand(arrayOf(apdu))
            GsonUtils.toJson(cardCommand)
            if (cardCommand?.code == 0) {
                val result = cardCommand?.data as Array<String>?
                GsonUtils.toJson(result)
                val hex2bytes = SimpleUtils.hex2bytes(result?.getOrNull(0))
       GsonUtils.toJson(hex2bytes)
                // A response such as "9000" decodes to two bytes and is copied through a
                // BytesBuffer before being returned.
                if (hex2bytes.size > 1) {
                    val bytesBuffer = BytesBuffer()
                    bytesBuffer.append(hex2bytes, 0, hex2bytes.size)
                    GsonUtils.toJson(bytesBuffer.value)
                    return@withContext bytesBuffer.value
                } else {
                    return@withContext SimpleUtils.hex2bytes("")
                }
            }
            throw ApduException("code:${cardCommand?.code}msg:${cardCommand?.message}")
        }
    }

    /**
     * Follows the same steps as transmitPlain but sends through esamCommand. Here a response of at
     * most one byte is decoded again from the same string and returned instead of being replaced
     * by an empty array.
     */
    override suspend fun transmitSecure(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            val cardCommand = obuInterface.esamCommand(arrayOf(apdu))
            if (cardCommand.code == 0) {
                val result = cardCommand.data as Array<String>
                val hex2bytes = SimpleUtils.hex2bytes(result.getOrNull(0))
                if (hex2bytes.size > 1) {
                    val bytesBuffer = BytesBuffer()
                    bytesBuffer.append(hex2bytes, 0, hex2bytes.size)
                    return@withContext bytesBuffer.value
                } else {
                    return@withContext SimpleUtils.hex2bytes((cardCommand.data as Array<String>).getOrNull(0))
                }
            } else {
                throw ApduException("code:${cardCommand.code}msg:${cardCommand.message}")
            }
        }
    }

    /**
     * Returns the value cached by loadDeviceInfo, which is empty until a connect succeeds.
     */
    override suspend fun getSn(): String {
        return serialNumber
    }

    override fun getMfr(): String {
        return "JINYI"
    }

    private fun addScannedDevice(device: BluetoothDevice?) {
        if (device != null && !scannedDevices.contains(device)) {
            scannedDevices.add(device)
        }
    }

    /**
     * Reads deviceInformation synchronously and copies each field, using "" for any null. A null
     * result leaves the earlier values in place. Any exception is replaced by a new Exception with
     * a fixed message, which onConnected passes to the continuation.
     */
    private fun loadDeviceInfo() {
        try {
            val deviceInfomation = obuInterface.deviceInformation
            deviceInfomation ?: return
            serialNumber = deviceInfomation.data?.sn ?: ""
            version = deviceInfomation.data?.version ?: ""
            deviceName = deviceInfomation.data?.devName ?: ""
            verId = deviceInfomation.data?.verId ?: ""
            battery = deviceInfomation.data?.battery ?: ""
            devAddress = deviceInfomation.data?.devAddress ?: ""
        } catch (e: Exception) {
            throw Exception("初始化obu数据失败,请重试")
        }

    }

    override fun close() {

    }

    /**
     * authenticate calls this to record each code it receives.
     */
    fun setResultCode(code: Int) {
        resultCode = code
    }
}
