/*
 * Adapts a reader driven through static DeviceCommands calls to the DeviceLink and EtcDevice
 * interfaces, keeping no connection state of its own. connect only dials when DeviceCommands
 * reports no link. Card and ESAM APDUs travel as hex strings along two parallel paths with the
 * same checks: reject empty input, fail on an unsuccessful call, require a 9000 status suffix,
 * then return the decoded bytes minus the status word.
 */
package com.solnorix.etcdevice.brand.aitesi

import android.content.Context
import android.util.Log
import com.zalratec.ble.DeviceCommands
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GxAiTeSiDeviceObuReader(val context: Context) : DeviceLink, EtcDevice {

    override fun getDeviceId(): String = "GXAITESI"

    override fun isConnected(): Boolean {
        return DeviceCommands.isConnected()
    }

    /**
     * Runs on the IO dispatcher; every unsuccessful connectDevice result maps to NOT_FOUND,
     * whatever the cause.
     */
    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            if (isConnected()) {
                return@withContext ConnectResult.CONNECT_SUCCESS
            } else {
                val result = DeviceCommands.connectDevice(context)
                if (result.success) {
                    return@withContext ConnectResult.CONNECT_SUCCESS
                } else {
                    return@withContext ConnectResult.NOT_FOUND
                }
            }
        }
    }

    /**
     * Resets the reader directly on the caller's context, without switching to the IO dispatcher.
     */
    override suspend fun disconnect() {
        DeviceCommands.resetReader()
    }

    override fun onStart() {
        // Selects the EtcDevice onStart explicitly, and runs it before the reader is initialised.
        super<EtcDevice>.onStart()
        DeviceCommands.initDevice()
    }

    /**
     * 读取合同序列号
     */
    override suspend fun readInfo(): String {
        return withContext(Dispatchers.IO) {
            // On success the device number string is returned unchanged; on failure a generic
            // Exception is thrown.
            val commonInfo = DeviceCommands.getDeviceNumber()
            if (!commonInfo.success) {
                throw Exception("获取合同序列号失败，请稍后重新操作")
            } else {
                return@withContext commonInfo.data
            }
        }
    }

    /**
     * Card path: for input "00B0950000", a response "0102039000" decodes to 01 02 03 90 00 and
     * returns 01 02 03.
     */
    override suspend fun transmit(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {

            if (apdu.isEmpty()) {
                throw ApduException("指令为空")
            }
            Log.e("GxAiTeSiObuDevice", "apdu=$apdu")
            val result = DeviceCommands.runCardCommand(apdu)
            if (!result.success) {
                // The failure message carries both the call's data and its message fields.
                throw Exception("cardcode:${result.data}msg:${result.message}")
            } else {
                val responseData = result.data
                Log.e("GxAiTeSiObuDevice", "responseData=$responseData")
                // Any status other than 9000 throws with the whole response hex as its message, so
                // callers can read the status word.
                if (!responseData.endsWith("9000")) {
                    throw Exception(responseData)
                }
                val resp = SimpleUtils.hex2bytes(responseData)
                val ebs: ByteArray
                // A bare "9000" response decodes to two bytes and yields an empty array.
                if (resp.size > 1) {
                    // drop the trailing status word
                    val buf = BytesBuffer()
                    buf.append(resp, 0, resp.size - 2)
                    ebs = buf.value
                } else {
                    ebs = SimpleUtils.hex2bytes(responseData)
                }
                return@withContext ebs
            }
        }
    }

    /**
     * Same flow as transmit, but sent to the ESAM through runEsamCommand, with esam-prefixed log
     * and error text.
     */
    override suspend fun transmitEncrypted(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {

            if (apdu.isEmpty()) {
                throw ApduException("指令为空")
            }
            Log.e("GxAiTeSiObuDevice", "esamApdu=$apdu")
            val result = DeviceCommands.runEsamCommand(apdu)
            if (!result.success) {
                throw Exception("esamcode:${result.data}msg:${result.message}")
            } else {
                val responseData = result.data
                Log.e("GxAiTeSiObuDevice", "esamResponseData=$responseData")
                if (!responseData.endsWith("9000")) {
                    throw Exception(responseData)
                }
                val resp = SimpleUtils.hex2bytes(responseData)
                val ebs: ByteArray
                if (resp.size > 1) {
                    // drop the trailing status word
                    val buf = BytesBuffer()
                    buf.append(resp, 0, resp.size - 2)
                    ebs = buf.value
                } else {
                    ebs = SimpleUtils.hex2bytes(responseData)
                }
                return@withContext ebs
            }
        }
    }

}
