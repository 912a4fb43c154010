/*
 * Connects to an OBU over Bluetooth LE through the supplied ObuInterface, then passes hex-string
 * commands to the card or the ESAM and returns the decoded response bytes. connect() returns at
 * once when the registry already reports discovered services. Otherwise it scans, connects to the
 * first device whose name contains a registered name, loads the device information and resumes its
 * coroutine once. The serial number, firmware, battery and address fields are filled only by
 * initObuData, so getSn returns an empty string until a connect has succeeded.
 */
package com.solnorix.etcdevice.brand.jingyi.obu

import android.bluetooth.BluetoothDevice
import android.util.Log
import com.lannovio.ble.sdk.callback.OnBleScanCallback
import com.lannovio.ble.sdk.callback.OnConnectCallback
import com.lannovio.ble.sdk.manager.entity.ConnectStatus
import com.lannovio.ble.sdk.manager.entity.GvApiResult
import com.lannovio.ble.sdk.manager.impl.ObuInterface
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.brand.jingyi.JingYiDeviceRegistry
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.GsonUtils
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 这个是金溢的OBU，
 */
class JingyiObuConnector2(val obuInterface: ObuInterface) : DeviceConnector, EtcCardDevice {

    private val proxy = Proxy.newProxyInstance(
        DeviceConnector::class.java.classLoader,
        arrayOf(DeviceConnector::class.java),
        NoOpInvocationHandler
    ) as DeviceConnector

    /**
     * Readable from outside but written only by initObuData; it stays empty until device
     * information with a non-null data block has been read.
     */
    var serialNumber: String = ""
        private set
    private var battery: String = ""
    private var devAddress: String = ""
    private var firmwareVersion: String = ""
    /**
     * Holds each BluetoothDevice reported during scanning, at most once per device.
     */
    private val discoveredDevices = mutableListOf<BluetoothDevice>()

    /**
     * Copies the SDK's device information into the cached fields, turning each null field into an
     * empty string. A null result leaves the previous values in place. Any exception is replaced
     * by a generic one, and the original cause is not attached.
     */
    private fun initObuData() {
        try {
            val obuResult = obuInterface.deviceInformation
            GsonUtils.toJson(obuResult)

            if (obuResult != null) {
                serialNumber = obuResult.data?.sn ?: ""
                firmwareVersion = obuResult.data?.verId ?: ""
                battery = obuResult.data?.battery ?: ""
                devAddress = obuResult.data?.devAddress ?: ""
            }
        } catch (e: Exception) {
            throw Exception("初始化obu数据失败,请重试")
        }
    }

    /**
     * 添加设备到列表
     */
    private fun addDiscoveredDevice(device: BluetoothDevice?) {
        device?.let {
            // BluetoothDevice equality compares hardware addresses, so a device that is reported
            // repeatedly is stored only once.
            if (!discoveredDevices.contains(it)) {
                discoveredDevices.add(it)
            }
        }
    }

    override fun isConnected(): Boolean = isConnected2()

    /**
     * The registry status is set to SERVICES_DISCOVERED by a successful connect and to
     * DISCONNECTED on failure, timeout or disconnect.
     */
    override fun isConnected2(): Boolean {
        return JingYiDeviceRegistry.isServicesDiscovered()
    }

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // On the already-connected path the device information is still refreshed, and a
            // failure in initObuData propagates straight out of connect.
            if (isConnected2()) {
                initObuData()
                return@withContext ConnectResult.CONNECT_SUCCESS
            }
            // A continuation may be resumed only once, and a second resume throws. onConnected,
            // onConnectFail and onScanTimeout can each try to finish the call, so this flag lets
            // only the first of them resume.
            var doneFlag = false
            return@withContext suspendCoroutine { continuation ->
                obuInterface.startScan(object : OnBleScanCallback {
                    override fun onScanResult(device: BluetoothDevice, p1: Int) {
                        addDiscoveredDevice(device)
                        // Devices without a name are still recorded but are never matched or
                        // connected.
                        val deviceName = device.name ?: return
                        // The first registered name found inside the device name stops the scan
                        // and starts the connection. The break keeps one scan result from starting
                        // more than one connection.
                        for (name in JingYiDeviceRegistry.getDeviceNames()) {
                            if (deviceName.contains(name)) {
                                obuInterface.stopScan()
                                obuInterface.connectDevice(
                                    device.address,
                                    object : OnConnectCallback {
                                        override fun onConnected() {
                                            try {
                                                // If reading the information fails, the status is
                                                // not set to discovered and connect ends with that
                                                // exception.
                                                initObuData()
                                            } catch (e: Exception) {
                                                if (!doneFlag) {
                                                    doneFlag = true
                                                    continuation.resumeWithException(e)
                                                }
                                                return
                                            }
                                            // The status is set before resuming, so isConnected
                                            // already reports true when connect returns
                                            // CONNECT_SUCCESS.
                                            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.SERVICES_DISCOVERED)
                                            if (!doneFlag) {
                                                doneFlag = true
                                                continuation.resume(ConnectResult.CONNECT_SUCCESS)
                                            }
                                        }

                                        // A later disconnect only updates the registry, because
                                        // the continuation has already been resumed.
                                        override fun onDisconnect() {
                                            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.DISCONNECTED)
                                        }

                                        override fun onConnectFail(result: GvApiResult) {
                                            GsonUtils.toJson(result)
                                            JingYiDeviceRegistry.setConnectStatus(ConnectStatus.DISCONNECTED)
                                            if (!doneFlag) {
                                                doneFlag = true
                                                // The SDK error code is mapped through
                                                // ConnectResult.fromCode instead of a fixed failure
                                                // value.
                                                continuation.resume(ConnectResult.fromCode(result.code))
                                            }
                                        }

                                    }
                                )
                                break
                            }
                        }

                    }

                    // If no matching device is found before the scan times out, connect returns
                    // CONNECT_FAIL.
                    override fun onScanTimeout() {
                        JingYiDeviceRegistry.setConnectStatus(ConnectStatus.DISCONNECTED)
                        if (!doneFlag) {
                            doneFlag = true
                            continuation.resume(ConnectResult.CONNECT_FAIL)
                        }
                    }
                })
            }
        }
    }

    override suspend fun disconnect() {
        // The registry status is not changed here; it changes only if the onDisconnect callback
        // fires.
        GsonUtils.toJson(obuInterface.disConnectDevice())
    }

    /**
     * Sends one command to the card as a one-element array and decodes only the first response
     * string.
     */
    override suspend fun transmitPlain(command: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (command.isEmpty()) {
                throw Exception("指令为空,请重试")
            }
            val cardCommand = obuInterface.cardCommand(arrayOf(command))
            GsonUtils.toJson(cardCommand)
            // A null result also throws here, because a null code is not 0; after this check
            // cardCommand is treated as non-null.
            if (cardCommand?.code != 0) {
                throw ApduException("code:${cardCommand?.code}msg:${cardCommand?.message}")
            }
            val dataArray = cardCommand.data
            GsonUtils.toJson(dataArray)
            val obuResponseBytes = SimpleUtils.hex2bytes(dataArray?.getOrNull(0))
            GsonUtils.toJson(obuResponseBytes)
            // For example, a response of "9000" decodes to 2 bytes and is copied through
            // BytesBuffer. A shorter response is decoded again from the first string, using an
            // empty string when that string is missing.
            if (obuResponseBytes.size > 1) {
                val bytesBuffer = BytesBuffer()
                bytesBuffer.append(obuResponseBytes, 0, obuResponseBytes.size)
                GsonUtils.toJson(bytesBuffer.value)
                return@withContext bytesBuffer.value
            } else {
                return@withContext SimpleUtils.hex2bytes(dataArray.getOrNull(0).orEmpty())
            }
        }
    }

    /**
     * Works like transmitPlain but routes the APDU to the ESAM, and logs both the command and the
     * response at error level.
     */
    override suspend fun transmitSecure(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu.isEmpty()) {
                throw Exception("指令为空,请重试")
            }
            val cardCommand = obuInterface.esamCommand(
                arrayOf(apdu)
            )
            Log.e("JINYI-9901", "esamApdu=" + apdu)
            Log.e("JINYI-9901", "esamApduResponse=" + GsonUtils.toJson(cardCommand))
            if (cardCommand.code != 0) {
                throw ApduException("code:${cardCommand?.code}msg:${cardCommand?.message}")
            }
            // The data is cast to an array of strings, so data of any other type throws a
            // ClassCastException.
            val obcResponse = cardCommand.data as Array<String>
            val obuResponseBytes = SimpleUtils.hex2bytes(obcResponse.getOrNull(0))
            if (obuResponseBytes.size > 1) {
                val bytesBuffer = BytesBuffer()
                bytesBuffer.append(obuResponseBytes, 0, obuResponseBytes.size)
                return@withContext bytesBuffer.value
            } else {
                return@withContext SimpleUtils.hex2bytes(
                    (cardCommand.data as Array<String>).getOrNull(0)
                )
            }
        }
    }

    /**
     * Returns the cached serial number rather than querying the device.
     */
    override suspend fun getSn(): String {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                serialNumber
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext ""
            }
        }
    }

    /**
     * Fixed manufacturer identifier for this connector.
     */
    override fun getMfr(): String {
        return "JINYI"
    }

}
