/*
 * Adapts a BleManager to the DeviceLink and EtcDevice interfaces, and runs each manager call
 * except disconnect on Dispatchers.IO. connect skips the manager when isConnected already reports
 * true, and it maps any nonzero service code through ConnectResult.fromCode. transmit and
 * transmitEncrypted send a hex command string and throw on a nonzero service code or on a reply
 * that does not end in 9000. On success they return the reply bytes without that two-byte status
 * word. readInfo sends a fixed command and decodes its hex reply as UTF-8 text.
 */
package com.solnorix.etcdevice.brand.aldaria

import android.text.TextUtils
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.aldaria.etcble.c.ServiceStatus
import com.aldaria.etcble.connect.BleManager
import com.aldaria.etcble.d.BleState
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.throwForCode
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AldaRiaDeviceObuReader(val wjBleAPI: BleManager) : DeviceLink, EtcDevice {
    override fun isConnected(): Boolean = BleState.scanning
    override fun getDeviceId(): String = "ALDARIA"

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            if (isConnected()) {
                ConnectResult.CONNECT_SUCCESS
            } else {
                val serviceStatus: ServiceStatus = wjBleAPI.connectDevice()
                val code: Int = serviceStatus.serviceCode
                // A service code of 0 is the only success value, and every other code is
                // translated by ConnectResult.fromCode.
                return@withContext if (code == 0) {
                    ConnectResult.CONNECT_SUCCESS
                } else {
                    ConnectResult.fromCode(code)
                }
            }
        }
    }

    /**
     * Calls the manager on the caller's dispatcher, unlike the other suspend methods, which switch
     * to Dispatchers.IO.
     */
    override suspend fun disconnect(): Unit {
        wjBleAPI.disconnectDevice()
    }

    override suspend fun transmit(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu == null || apdu.isEmpty()) throw Exception("指令为空,请重试")
            // The command goes out with two fixed companion arguments, and transmitEncrypted
            // differs only in the last one.
            val resultStatus: ServiceStatus = wjBleAPI.transCommand(apdu, "82", "10")
            // A transport-level failure is reported before the reply text is looked at, and its
            // info string is put in the message.
            if (resultStatus.serviceCode != 0) {
                throw ApduException("指令异常 code:" + resultStatus.serviceCode + " msg:" + resultStatus.serviceInfo)
            }
            var responseData: String = resultStatus.serviceInfo
            // The device may return the response with '&' separators
            if (!TextUtils.isEmpty(responseData)) {
                // For example, "0A&0B&9000" becomes "0A0B9000", so the separators cannot hide the
                // trailing status word from the check below.
                responseData = Regex("&").replace(responseData, "")
            }
            // Only a response ending in the status word "9000" is accepted. Otherwise throwForCode
            // may throw a code-specific exception, and the generic one is thrown if it returns.
            if (!responseData.endsWith("9000")) {
                throwForCode(responseData)
                throw ApduException("指令异常 code:" + responseData)
            }
            // For example, "0A0B9000" decodes to four bytes, and only the first two, 0x0A and
            // 0x0B, are appended and returned.
            val resultByte = SimpleUtils.hex2bytes(responseData)
            return@withContext if (resultByte.size > 1) {
                val output = BytesBuffer()
                output.append(resultByte, 0, resultByte.size - 2)
                output.value
            } else {
                SimpleUtils.hex2bytes(responseData)
            }
        }
    }

    /**
     * Same flow as transmit, but sends "20" instead of "10" and does not strip '&' separators.
     */
    override suspend fun transmitEncrypted(apdu: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (apdu == null || apdu.isEmpty()) {
                throw Exception("指令为空,请重试")
            }
            // The reply is used as received, so the status check and the hex decoding run on the
            // raw serviceInfo string.
            val result: ServiceStatus = wjBleAPI.transCommand(apdu, "82", "20")
            if (result.serviceCode != 0) {
                throw ApduException("指令异常 code:" + result.serviceCode + " msg:" + result.serviceInfo)
            }
            val responseData: String = result.serviceInfo
            if (!responseData.endsWith("9000")) {
                throwForCode(responseData)
                throw ApduException("指令异常:$responseData")
            }
            val resultByte = SimpleUtils.hex2bytes(responseData)
            return@withContext if (resultByte.size > 1) {
                val output = BytesBuffer()
                output.append(resultByte, 0, resultByte.size - 2)
                output.value
            } else {
                SimpleUtils.hex2bytes(responseData)
            }
        }
    }

    override suspend fun readInfo(): String {
        return withContext(Dispatchers.IO) {
            val result: ServiceStatus =
                wjBleAPI.transCommand("810100C0", null, null)
            if (result.serviceCode != 0) {
                throw ApduException("获取设备id失败 \ncode:" + result.serviceCode + " \nmsg:" + result.serviceInfo)
            }
            var responseData: String = result.serviceInfo
            // A 34-character reply, which is 17 bytes of hex, loses its first byte before decoding
            // and leaves 16 bytes. Replies of any other length are decoded whole.
            if (responseData.length == 34) {
                responseData = responseData.substring(2)
            }
            val bytes = SimpleUtils.hex2bytes(responseData)
            String(bytes, Charsets.UTF_8)
        }
    }
}
