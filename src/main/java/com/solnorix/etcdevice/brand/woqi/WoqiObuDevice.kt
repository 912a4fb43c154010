/*
 * Adapts an ObuSdkImpl to the EtcCardDevice and DeviceConnector contracts, and runs every SDK call
 * except the connection checks on the IO dispatcher. connect returns success at once when the SDK
 * already reports a connection, so it is safe to call again. transmitPlain and transmitSecure
 * handle replies the same way: a nonzero SDK code throws, a reply not ending in 9000 is passed to
 * ApduErrorChecks and then thrown, and anything else is decoded from hex with its status word
 * dropped. They differ only in calling sendRawCommand or sendCommand.
 */
package com.solnorix.etcdevice.brand.woqi

import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.garbebex.obusdkguangxi.obu.ObuSdkImpl
import com.garbebex.obusdkguangxi.obu.ServiceStatus
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduErrorChecks
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Proxy

// DeviceConnector members not overridden here are handled by a no-op proxy.
class WoqiObuDevice(private val mWoQiObuSdkGx: ObuSdkImpl) : DeviceConnector by Proxy.newProxyInstance(
    DeviceConnector::class.java.classLoader,
    arrayOf(DeviceConnector::class.java),
    NoOpInvocationHandler
) as DeviceConnector, EtcCardDevice {

    override fun getMfr(): String {
        return "WOQI"
    }

    // Reads the OBU serial number, trying up to four times before giving up.
    override suspend fun getSn(): String = withContext(Dispatchers.IO) {

        // A thrown exception and an empty decoded string both count as a failed try, and the next
        // try starts with no delay.
        for (i in 0..3) {
            var serialNumber = ""
            try {
                val serialNumberHex =
                    mWoQiObuSdkGx.serialNumber
                val serialNumber1 =
                    SimpleUtils.hex2bytes(serialNumberHex)
                // The SDK returns the serial as hex, and its bytes are read as UTF-8 text, so
                // "3132" becomes "12".
                val data: String = String(serialNumber1, charset("UTF-8"))
                serialNumber = data
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (serialNumber.isNotEmpty()) {
                return@withContext serialNumber
            }
        }
        throw ApduException("获取OBU表面编号失败")
    }

    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        if (isConnected()) {
            return@withContext ConnectResult.CONNECT_SUCCESS
        }
        // Code 0 maps straight to success, and any other code is translated by
        // ConnectResult.fromCode.
        val connectCode = mWoQiObuSdkGx.connect().code
        return@withContext if (connectCode == 0) ConnectResult.CONNECT_SUCCESS else ConnectResult.fromCode(
            connectCode
        )
    }

    override suspend fun disconnect() {
        mWoQiObuSdkGx.disconnect()
    }

    /**
     * Both checks read the same SDK flag.
     */
    override fun isConnected2(): Boolean = isConnected()

    override fun isConnected(): Boolean {
        return mWoQiObuSdkGx.isConnected
    }

    override suspend fun transmitPlain(command: String): ByteArray =
        withContext(Dispatchers.IO) {
            if (command.isEmpty()) {
                throw ApduException("指令为空")
            }

            val result: ServiceStatus =
                mWoQiObuSdkGx.sendRawCommand(command)
            // A nonzero code means the SDK call itself failed, so the response is not examined,
            // and the code and message go into the exception text.
            if (result.code != 0) {
                throw ApduException("指令异常 code:" + result.code + "msg:" + result.message)
            }

            val response = result.serviceInfo
            // Only status 9000 counts as success, and ApduErrorChecks may throw a more specific
            // exception before the raw response is used as the message.
            if (!response.endsWith("9000")) {
                ApduErrorChecks.throwIfErrorCode(response)
                throw ApduException(response)
            }
            // Strip the trailing two-byte status word.
            val hex2bytes =
                SimpleUtils.hex2bytes(response)
            // For example, "0102039000" decodes to 5 bytes, and the first 3, 01 02 03, are
            // returned. A bare "9000" gives an empty array.
            if (hex2bytes.size > 1) {
                val resultData = BytesBuffer()
                resultData.append(
                    hex2bytes,
                    0,
                    hex2bytes.size - 2
                )
                return@withContext resultData.value
            } else {
                return@withContext SimpleUtils.hex2bytes(response)
            }
    }

    override suspend fun transmitSecure(command: String): ByteArray =
        withContext(Dispatchers.IO) {
            if (command.isEmpty()) {
                throw ApduException("指令为空,请重试")
            }

            // Same checks and trimming as transmitPlain, but the command goes through sendCommand.
            val result: ServiceStatus =
                mWoQiObuSdkGx.sendCommand(command)
            if (result.code != 0) {
                throw ApduException("指令异常 code:" + result.code + "msg:" + result.message)
            }

            val response = result.serviceInfo
            if (!response.endsWith("9000")) {
                ApduErrorChecks.throwIfErrorCode(response)
                throw ApduException(response)
            }

            // Strip the trailing two-byte status word.
            val hex2bytes =
                SimpleUtils.hex2bytes(response)
            if (hex2bytes.size > 1) {
                val resultData = BytesBuffer()
                resultData.append(
                    hex2bytes,
                    0,
                    hex2bytes.size - 2
                )
                return@withContext resultData.value
            } else {
                return@withContext SimpleUtils.hex2bytes(response)
            }
        }

}
