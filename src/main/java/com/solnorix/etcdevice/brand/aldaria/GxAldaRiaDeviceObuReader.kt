/*
 * Wraps a Bluetooth ETC client so that hex APDU commands can be sent to the OBU, returning the
 * response bytes without the trailing status word. Both transmit methods build a frame from "01",
 * a one-byte length and the APDU. They send it through transCommand with a key code, drop the
 * first four hex characters of the reply, require a 9000 ending and strip the last two bytes.
 * transmitEncrypted chooses its key code by channel, while transmit always uses A3 and also
 * removes '&'. connect checks the library's static connected flag before connecting.
 */
package com.solnorix.etcdevice.brand.aldaria

import android.text.TextUtils
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.aldaria.etcble.hcb.api.EtcBleClient
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceLink
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.exception.ApduException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 万集 OBU 蓝牙读写器
 *
 * @param mGxWjBle 万集蓝牙客户端
 * @param channel 通道编号，transmitEncrypted 据此选择通道命令
 */
class GxAldaRiaDeviceObuReader(
    private val mGxWjBle: EtcBleClient,
    private val channel: String,
) : DeviceLink, EtcDevice {


    /**
     * 经 ESAM 通道发送 APDU 指令（使用蓝牙通信）
     * 根据通道编号选择通道命令
     */
    override suspend fun transmitEncrypted(apdu: String): ByteArray =
        withContext(Dispatchers.IO) {
            if (apdu.isEmpty()) throw Exception("指令为空,请重试")

            // The length is the number of hex characters halved, so "00B0810A08" (10 characters)
            // gives 5, and that byte's hex form is placed ahead of the APDU.
            val cmdLength = (apdu.length / 2).toByte()

            val cmd = "01".plus(SimpleUtils.bytes2hex(byteArrayOf(cmdLength)))
            val changeCommand = cmd.plus(apdu)
            val keyCode: String
            // Channel "2301" selects key code A7. "4501" and any other channel value select A0.
            when (channel) {
                "4501" -> {
                    keyCode = "A0"
                }

                "2301" -> {
                    keyCode = "A7"
                }

                else -> {
                    keyCode = "A0"
                }
            }
            val obuRs =
                mGxWjBle.transCommand(changeCommand, keyCode, "00")

            // A non-zero code means the client call itself failed, so the APDU status is never
            // examined.
            if (obuRs.code != 0) {
                val message = "指令异常 code:${obuRs.code} msg:${obuRs.info}"
                throw ApduException(message)
            }


            // 去掉响应的前 4 位
            var message: String? = obuRs.info
            // Replies shorter than four characters are kept whole and then go to the 9000 check.
            if (message != null && message.length >= 4) {
                message = message.substring(4)
            }
            // 检查是否以 9000 状态码结尾
            if (!(message ?: "").endsWith("9000")) {
                // APDU 执行失败
                val errorMsg = "指令异常:$message"
                throw ApduException(errorMsg)
            }
            val result = SimpleUtils.hex2bytes(message)
            // 去除末尾的 9000
            if (result.size > 1) {
                // This copies every byte except the last two, the 90 00 status word. For example,
                // "12349000" returns the bytes 12 34.
                val buffer = BytesBuffer()
                buffer.append(result, 0, result.size - 2)
                return@withContext buffer.value
            }
            return@withContext SimpleUtils.hex2bytes(message)
        }

    /**
     * 读取设备号：先进入根目录，再经 ESAM 通道发送 00B0810A08
     *
     * @return 读取结果的十六进制字符串
     */
    override suspend fun readInfo(): String =
        withContext(Dispatchers.IO) {
            apduIntoRootDir(true)
            // The response bytes, already without their status word, are turned back into a hex
            // string for the caller.
            val hex = SimpleUtils.bytes2hex(transmitEncrypted("00B0810A08"))
            hex
        }

    /**
     * 发送 APDU 指令（使用蓝牙通信）
     */
    override suspend fun transmit(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        if (apdu.isEmpty()) throw Exception("指令为空,请重试")

        val cmdLength = (apdu.length / 2).toByte()
        val fullCommand =
            "01".plus(
                SimpleUtils.bytes2hex(byteArrayOf(cmdLength)),
            ).plus(apdu)
        val obuRs =
            mGxWjBle.transCommand(fullCommand, "A3", "00")
        if (obuRs.code != 0) {
            throw ApduException("指令异常 code:${obuRs.code} msg:${obuRs.info}")
        }
        // 去掉响应的前 4 位
        var message: String? = obuRs.info
        if (message != null && message.length >= 4) {
            message = message.substring(4)
        }
        // 去掉分隔符 &
        val rex = Regex("&")
        // The '&' separators are removed before the 9000 check and the hex parsing, so that they
        // cannot split the status word or the data.
        if (!TextUtils.isEmpty(message)) {
            message = rex.replace(message!!, "")
        }
        // 检查是否以 9000 状态码结尾
        if (!(message ?: "").endsWith("9000")) {
            throw ApduException("指令异常:$message")
        }
        val result = SimpleUtils.hex2bytes(message)
        // 去除 9000
        if (result.size > 1) {
            val buffer = BytesBuffer()
            buffer.append(result, 0, result.size - 2)
            return@withContext buffer.value
        } else {
            return@withContext SimpleUtils.hex2bytes(message)
        }
    }

    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        // The flag lives on a library constant object, so any instance sees a connection that
        // another instance made.
        if (isConnected()) return@withContext ConnectResult.CONNECT_SUCCESS
        val initCode = mGxWjBle.connectDevice().code
        val result = if (initCode == 0) {
            // This blocks the IO thread for one second after a successful connect and before
            // success is reported.
            Thread.sleep(1_000L)
            ConnectResult.CONNECT_SUCCESS
        } else {
            // Non-zero client codes are mapped through ConnectResult.fromCode.
            ConnectResult.fromCode(initCode)
        }

        result
    }

    /**
     * The id is fixed and does not depend on which physical device is connected.
     */
    override fun getDeviceId(): String = "ALDARIA"

    override suspend fun disconnect() {
        // This runs on the caller's context, not on Dispatchers.IO like the other calls.
        mGxWjBle.disconnectDevice()
    }

    override fun isConnected(): Boolean {
        return com.aldaria.etcble.hcb.constants.BleCommonConstants.isConnected
    }

}
