/*
 * Adapts the Juli ObuSdkService to EtcCardDevice. connect waits first and reuses a live link if
 * checkConnection reports one; otherwise it drops the link and calls connectDevices with the
 * brandNames list. Card commands go to iccCommand and ESAM commands to esamCommand. Both require a
 * zero serviceCode and a reply ending in 9000, and both return the bytes before that status word.
 * getSn calls apduIntoRootDir(true) before reading through the ESAM path.
 */
package com.solnorix.etcdevice.brand.juli

import android.util.Log
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus
import jl.obu.com.obu.app.sdk.ObuSdkService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class JuliObuDevice(
        val juLiBleSDK: ObuSdkService,
) : DeviceConnector, EtcCardDevice {
    private val connector =
            Proxy.newProxyInstance(
                            DeviceConnector::class.java.classLoader,
                            arrayOf(DeviceConnector::class.java), NoOpInvocationHandler
                    )
                    as DeviceConnector

    /**
     * The serial is 8 bytes read at offset 10 of short file 1 (ISO 7816 READ BINARY "00B0810A08"),
     * so it comes back as 16 hex characters.
     */
    override suspend fun getSn(): String = withContext(Dispatchers.IO) {
        // apduIntoRootDir(true) runs before the read, and the read then goes through
        // transmitSecure and its 9000 check.
        apduIntoRootDir(true)
        val serviceInfo: String = SimpleUtils.bytes2hex(transmitSecure("00B0810A08"))
        serviceInfo
    }

    /**
     * Already-connected devices return success without reconnecting, but only after the first
     * one-second wait.
     */
    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        delay(1000)
        if (isConnected()) {
            return@withContext ConnectResult.CONNECT_SUCCESS
        }
        // disconnectDevice is called even when no link exists, and a second one-second wait
        // follows before the new connect.
        juLiBleSDK.disconnectDevice()
        delay(1000)
        // connectDevices receives the whole brandNames array and the timeout value 20_000L.
        val status: ServiceStatus = juLiBleSDK.connectDevices(brandNames, 20_000L)
        Log.e("connectJuliObuDevice", "connectDevice==" + status.serviceCode)
        val serviceCode = status.serviceCode
        // Only service code 0 counts as success; every other code is mapped through
        // ConnectResult.fromCode.
        return@withContext if (status.serviceCode == 0) {
            ConnectResult.CONNECT_SUCCESS
        } else {
            ConnectResult.fromCode(serviceCode)
        }
    }

    override suspend fun disconnect() {
        // disconnect does nothing when checkConnection does not report a live link.
        if (isConnected()) {
            juLiBleSDK.disconnectDevice()
        }
    }

    /**
     * Exceptions from c() are printed and swallowed, so they never reach the caller.
     */
    override fun close() {
        try {
            // close only calls resetIcc; the link stays up until disconnect is called.
            juLiBleSDK.resetIcc()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun transmitPlain(
            apdu: String
    ): ByteArray = withContext(Dispatchers.IO) {
        // An empty command throws before anything is sent to the SDK.
        if (apdu.isEmpty()) {
            throw Exception("指令为空")
        }
        Log.e("JULiHcbObuReader", "apdu=$apdu")
        val status = juLiBleSDK.iccCommand(apdu)
        val resultCode = status.serviceCode
        // A non-zero serviceCode throws ApduException carrying the code and the SDK message.
        if (resultCode != 0) {
            throw ApduException("指令异常 code:" + status.serviceCode + "msg:" + status.message)
        }
        Log.e("JULiHcbObuReader", "transCommand=" + status.serviceInfo)
        val serviceInfo = status.serviceInfo
        // A response counts only if it ends with status word 9000, which is then cut off:
        // "A1B29000" gives bytes A1 B2.
        if (!serviceInfo.endsWith("9000")) {
            throw ApduException(serviceInfo)
        }
        val hex = SimpleUtils.hex2bytes(serviceInfo) // 后2个字节是状态码 "90", "00"
        // A reply that decodes to one byte or fewer throws here instead of returning an empty
        // array.
        if (hex.size <= 1) {
            throw ApduException("指令异常:$serviceInfo")
        }
        val buffer = BytesBuffer()
        buffer.append(hex, 0, hex.size - 2)
        return@withContext buffer.value
    }

    override suspend fun transmitSecure(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) {
            throw Exception("指令为空")
        }
        Log.e("JULiHcbObuReader", "apdu=$apdu")
        val status = juLiBleSDK.esamCommand(apdu)
        val resultCode = status.serviceCode
        if (resultCode != 0) {
            // Unlike transmitPlain, failures here throw a plain Exception, not ApduException.
            throw Exception("code:" + status.serviceCode + "msg:" + status.message)
        }
        Log.e("JULiHcbObuReader", "transCommand=" + status.serviceInfo)
        val serviceInfo = status.serviceInfo
        if (!serviceInfo.endsWith("9000")) {
            // A reply that does not end in 9000 throws a plain Exception holding the reply text.
            throw Exception(serviceInfo)
        }
        val hex = SimpleUtils.hex2bytes(serviceInfo) // 后2个字节是状态码 "90", "00"
        if (hex.size > 1) {
            val buffer = BytesBuffer()
            buffer.append(hex, 0, hex.size - 2)
            return@withContext buffer.value
        } else {
            // A decoded reply of one byte or fewer is returned whole here, where transmitPlain
            // would throw.
            return@withContext SimpleUtils.hex2bytes(serviceInfo)
        }
    }

    override fun isConnected2(): Boolean = isConnected()

    override fun isConnected(): Boolean {
        // Only the serviceInfo text of checkConnection decides the state; its serviceCode is not
        // read.
        val connectStatus = juLiBleSDK.checkConnection()
        val connectResult = connectStatus.serviceInfo
        // Connected only when serviceInfo is exactly "连接成功"; any other text, including none, means
        // not connected.
        return "连接成功" == connectResult
    }

    override fun getMfr(): String {
        return "JULI"
    }

    /**
     * These names are passed to the SDK when connecting.
     */
    private val brandNames = arrayOf("JL", "JULI", "bd", "JL", "jlgd")
}
