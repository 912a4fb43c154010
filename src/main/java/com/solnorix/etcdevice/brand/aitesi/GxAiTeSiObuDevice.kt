/*
 * Adapts an OBU reader driven through the static DeviceCommands calls to the DeviceSession and
 * EtcCardDevice interfaces, keeping only the Context itself while connection state is read from
 * DeviceCommands on each call. connect reuses an existing link or opens one with the Context.
 * transmitPlain sends hex APDUs to the card and transmitSecure sends them to the ESAM, each on the
 * IO dispatcher. Both strip a trailing 9000 status word from the hex reply and throw on any other
 * status or on a failed command.
 */
package com.solnorix.etcdevice.brand.aitesi

import android.content.Context
import android.util.Log
import com.zalratec.ble.DeviceCommands
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceSession
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GxAiTeSiObuDevice(
    val context: Context
) : DeviceSession, EtcCardDevice {

    override suspend fun disconnect() {
        DeviceCommands.resetReader()
    }

    override fun getMfr(): String {
        return "GXAITESI"
    }

    override suspend fun getSn(): String {
        // The device number is read on the IO dispatcher, and a failed read becomes an exception
        // with a user-facing message instead of an empty serial.
        return withContext(Dispatchers.IO) {
            val deviceNumber = DeviceCommands.getDeviceNumber()
            if (deviceNumber.success) {
                deviceNumber.data
            } else {
                throw Exception("获取合同序列号失败，请稍后重新操作")
            }
        }
    }

    override suspend fun transmitPlain(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            // An empty command is rejected as ApduException before reaching the reader, while
            // reader and status failures below are plain Exception.
            if (apdu.isEmpty()) throw ApduException("指令为空")
            Log.e("GxAiTeSiObuDevice", "apdu=$apdu")
            val reader = DeviceCommands.runCardCommand(apdu)
            if (reader.success) {
                val responseData = reader.data
                Log.e("GxAiTeSiObuDevice", "responseData=$responseData")
                // 去掉末尾的9000状态字
                if (responseData.endsWith("9000")) {
                    val cardData = SimpleUtils.hex2bytes(responseData)
                    if (cardData.size > 1) {
                        BytesBuffer().apply {
                            append(cardData, 0, cardData.size - 2)
                        }.value
                    } else {
                        SimpleUtils.hex2bytes(responseData)
                    }
                } else {
                    // A reply ending in another status, such as "6A82", is thrown with the raw hex
                    // as its message so callers can read the status word.
                    throw Exception(responseData)
                }
            } else {
                // Reader-level failures carry the reader's data and message together.
                throw Exception("cardcode:" + reader.data + "msg:" + reader.message)
            }

        }
    }

    override suspend fun transmitSecure(esamApdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (esamApdu.isEmpty()) throw ApduException("指令为空")

            Log.e("GxAiTeSiObuDevice", "esamApdu=$esamApdu")
            val reader = DeviceCommands.runEsamCommand(esamApdu)
            if (reader.success) {
                val esamResponseData = reader.data
                Log.e("GxAiTeSiObuDevice", "esamResponseData=$esamResponseData")
                // 去掉末尾的9000状态字
                if (esamResponseData.endsWith("9000")) {
                    val esamResponseBytes = SimpleUtils.hex2bytes(esamResponseData)
                    if (esamResponseBytes.size > 1) {
                        BytesBuffer().apply {
                            append(esamResponseBytes, 0, esamResponseBytes.size - 2)
                        }.value
                    } else SimpleUtils.hex2bytes(esamResponseData)
                } else {
                    throw Exception(esamResponseData)
                }
            } else {
                Log.e(
                    "GxAiTeSiObuDevice",
                    "esamResponseData=" + reader.data + "msg:" + reader.message
                )
                throw Exception("esamcode:" + reader.data + "msg:" + reader.message)
            }
        }
    }

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // An existing connection is reported as success without reconnecting, and any failed
            // connect maps to NOT_FOUND whatever the cause.
            if (isConnected()) {
                ConnectResult.CONNECT_SUCCESS
            } else {
                val reader = DeviceCommands.connectDevice(context)
                if (reader.success) {
                    ConnectResult.CONNECT_SUCCESS
                } else {
                    ConnectResult.NOT_FOUND
                }
            }
        }
    }

    override fun isConnected2(): Boolean = isConnected()

    fun isConnected(): Boolean {
        return DeviceCommands.isConnected()
    }

    override fun close() {
        // The interface's default close runs first, then the device is reinitialised through
        // DeviceCommands.
        super<EtcCardDevice>.close()
        DeviceCommands.initDevice()
    }
}
