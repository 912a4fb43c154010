/*
 * Adapts an ObuSdkService device SDK to the DeviceLink and EtcDevice interfaces by sending hex
 * APDU strings as card (icc) or ESAM commands. connect waits, keeps a link that checkConnection
 * already reports as up, and otherwise drops the link and scans for the names in deviceNames. Both
 * transmit paths run on the IO dispatcher and reject nonzero SDK codes and replies not ending in
 * 9000. They return the reply bytes without that status word.
 */
package com.solnorix.etcdevice.brand.juli

import android.util.Log
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.ApduException
import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus
import jl.obu.com.obu.app.sdk.ObuSdkService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class JuliObuReader(val juLiBleSDK : ObuSdkService) : DeviceLink, EtcDevice {

    /**
     * Names handed to connectDevices to choose which devices the 20-second scan may connect to.
     */
    private val deviceNames = arrayOf(
        "JL",
        "JULI",
        "bd",
        "JL",
        "jlgd"
    )

    override fun onStart() {
        try {
            // A failed card reset is only printed, so onStart never throws.
            juLiBleSDK.resetIcc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun readInfo(): String = withContext(Dispatchers.IO) {
        // The root directory is entered first so that the following ESAM read runs from a known
        // directory.
        apduIntoRootDir(true)
        // Returns the ESAM reply as hex, with the trailing 9000 already stripped.
        return@withContext SimpleUtils.bytes2hex(transmitEncrypted("00B0810A08"))
    }

    override suspend fun transmit(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) {
            throw Exception("指令为空")
        }
        Log.e("JULiHcbObuReader", "apdu=${apdu}")
        val serviceStatus = juLiBleSDK.iccCommand(apdu) // 发送指令
        if (serviceStatus.serviceCode != 0) {
            throw ApduException("指令异常 code:${serviceStatus.serviceCode}msg:${serviceStatus.message}")
        }
        Log.e("JULiHcbObuReader", "transCommand=${serviceStatus.serviceInfo}")
        // 如果返回结果以状态字 9000 结尾,就是指令执行正常
        val responseData = serviceStatus.serviceInfo
        // Any reply not ending in the status word "9000" is treated as failed.
        if (!responseData.endsWith("9000")) {
            throw ApduException(responseData)
        }
        val resultHex = SimpleUtils.hex2bytes(responseData)
        // Any reply ending in "9000" decodes to at least two bytes, so this branch is not reached
        // after the check above.
        if (resultHex.size <= 1) {
            throw ApduException("指令异常:$responseData")
        } else {
            BytesBuffer().apply {
                // Keeps all but the last two bytes; for example, "A7B89000" decodes to 4 bytes and
                // yields A7 B8.
                append(resultHex, 0, resultHex.size - 2)
            }.let {
                return@withContext it.value
            }
        }
    }

    override suspend fun transmitEncrypted(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) {
            throw Exception("指令为空")
        }
        Log.e("JULiHcbObuReader", "apdu=${apdu}")
        val serviceStatus = juLiBleSDK.esamCommand(apdu) // 发送指令
        if (serviceStatus.serviceCode != 0) {
            // Unlike transmit, ESAM failures throw a plain Exception, so handlers that catch only
            // ApduException miss them.
            throw Exception("code:${serviceStatus.serviceCode}msg:${serviceStatus.message}")
        }
        Log.e("JULiHcbObuReader", "transCommand=${serviceStatus.serviceInfo}")
        // 如果返回结果以状态字 9000 结尾,就是指令执行正常
        val responseData = serviceStatus.serviceInfo
        if (!responseData.endsWith("9000")) {
            throw Exception(responseData)
        }
        val resultHex = SimpleUtils.hex2bytes(responseData)
        if (resultHex.size <= 1) {
            return@withContext SimpleUtils.hex2bytes(responseData)
        } else {
            BytesBuffer().apply {
                append(resultHex, 0, resultHex.size - 2)
            }.let {
                return@withContext it.value
            }
        }
    }

    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        // Waits before checking the link, so every call takes at least one second.
        delay(1000)
        if (isConnected()) {
            return@withContext ConnectResult.CONNECT_SUCCESS
        }
        // Drops any half-open link and pauses again before scanning.
        juLiBleSDK.disconnectDevice()
        delay(1000)

        val serviceStatus: ServiceStatus = juLiBleSDK.connectDevices(deviceNames, 20000L)
        Log.e("connectJuliObuDevice", "connectDevice==" + serviceStatus.serviceCode)
        val code = serviceStatus.serviceCode
        return@withContext if (serviceStatus.serviceCode == 0) {
            ConnectResult.CONNECT_SUCCESS
        } else {
            // Nonzero SDK codes are mapped through ConnectResult.fromCode.
            ConnectResult.fromCode(code)
        }
    }

    override suspend fun disconnect() {
        if (isConnected()) {
            juLiBleSDK.disconnectDevice()
        }
    }

    override fun isConnected(): Boolean {
        val status: ServiceStatus = juLiBleSDK.checkConnection()
        // The link counts as up only when serviceInfo is exactly "连接成功"; any other text means
        // disconnected.
        return "连接成功" == status.serviceInfo
    }

    override fun getDeviceId(): String {
        return "JULI"
    }

}
