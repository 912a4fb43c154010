/*
 * Adapts an EtcBleSdk card reader to the DeviceConnector and EtcCardDevice interfaces. Each
 * suspending SDK call runs on the IO dispatcher. connect checks the shared BleState.connected flag
 * before asking the SDK to connect. transmitPlain and transmitSecure send hex APDU strings through
 * transCommand, strip a trailing 9000 status word from accepted replies and turn other replies
 * into exceptions. getSn decodes a hex-encoded ASCII identifier.
 */
package com.solnorix.etcdevice.brand.aldaria

import android.text.TextUtils
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.aldaria.etcble.sdk.EtcBleSdk
import com.aldaria.etcble.state.BleState
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduErrorChecks
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.util.proxy.NoOpProxy.NoOpInvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 万集设备连接器实现类
 */
class AldariaDeviceConnector(wjBleAPI: EtcBleSdk): DeviceConnector, EtcCardDevice {

    // 空对象, 请勿调用
    private val connector: DeviceConnector = Proxy
        .newProxyInstance(
            DeviceConnector::class.java.classLoader,
            arrayOf(DeviceConnector::class.java),
            NoOpInvocationHandler
        ) as DeviceConnector
    val bleApi = wjBleAPI

    override suspend fun connect(): ConnectResult {
        return withContext(Dispatchers.IO) {
            // Connection state comes from the shared BleState flag, so an existing link returns
            // success without calling connectDevice again.
            if (isConnected2()) {
                ConnectResult.CONNECT_SUCCESS
            } else {
                val response = bleApi.connectDevice()
                if (response.code == 0) {
                    ConnectResult.CONNECT_SUCCESS
                } else {
                    // An SDK code of zero is success; every other code is mapped through
                    // ConnectResult.fromCode.
                    ConnectResult.fromCode(response.code)
                }
            }
        }
    }

    override suspend fun disconnect() {
        bleApi.disconnectDevice()
    }

    override fun isConnected(): Boolean = isConnected2()

    /**
     * Reads the SDK's shared state flag, so this reports any link the SDK holds, not only one
     * opened by this instance.
     */
    override fun isConnected2(): Boolean {
        return BleState.connected
    }

    override suspend fun transmitPlain(command: String): ByteArray {
        return withContext(Dispatchers.IO) {
            // An empty command fails with a plain Exception before reaching the SDK, so callers
            // that catch only ApduException will not catch it.
            if (command.isEmpty()) {
                throw Exception("指令为空,请重试")
            }
            // 发送APDU指令
            val response = bleApi.transCommand(command, "82", "10")
            if (response.code == 0) {
                // 发送成功，返回结果
                var result = response.info
                if (!TextUtils.isEmpty(result)) {
                    // Removes every & character before the status check and hex decoding, e.g.
                    // "0A0B&9000" becomes "0A0B9000".
                    result = "&".toRegex().replace(result, "")
                }
                // Only a reply ending in 9000 is accepted. Any other reply goes to ApduErrorChecks
                // first, and a generic ApduException follows if that call returns without
                // throwing.
                if (result.endsWith("9000")) {
                    // 验证通过, 返回结果
                    val bytes = SimpleUtils.hex2bytes(result)
                    // Drops the last two bytes, which are the status word. For example, "0A0B9000"
                    // decodes to four bytes and yields 0A0B, while a bare "9000" yields an empty
                    // array.
                    if (bytes.size > 1) {
                        BytesBuffer().run {
                            append(bytes, 0, bytes.size - 2)
                            value
                        }
                    } else {
                        SimpleUtils.hex2bytes(result)
                    }
                } else {
                    // 检查异常码，如果有异常码，抛出异常
                    ApduErrorChecks.throwIfErrorCode(result)
                    // 未检测到明确异常码, 抛出异常
                    throw ApduException("指令异常 code:$result")
                }
            } else {
                // A non-zero transport code from transCommand means the SDK call failed, so both
                // the code and the info text go into the exception.
                throw ApduException("指令异常 code:${response.code} msg:${response.info}")
            }
        }
    }

    override suspend fun transmitSecure(command: String): ByteArray {
        return withContext(Dispatchers.IO) {
            if (command.isEmpty()) {
                throw Exception("指令为空,请重试")
            }
            // Same flow as transmitPlain, except "20" is passed instead of "10" and & characters
            // are not removed from the reply.
            val response = bleApi.transCommand(command, "82", "20")
            if (response.code == 0) {
                val result = response.info
                if (result.endsWith("9000")) {
                    // 验证通过~, 返回结果
                    val bytes = SimpleUtils.hex2bytes(result)
                    if (bytes.size > 1) {
                        BytesBuffer().run {
                            append(bytes, 0, bytes.size - 2)
                            value
                        }
                    } else {
                        SimpleUtils.hex2bytes(result)
                    }
                } else {
                    // 检查异常码，如果有异常码，抛出异常
                    ApduErrorChecks.throwIfErrorCode(result)
                    // 未检测到明确异常码，抛出异常
                    throw ApduException("指令异常:$result")
                }
            } else {
                throw ApduException("指令异常 code:${response.code} msg:${response.info}")
            }
        }
    }

    override suspend fun getSn(): String {
        return withContext(Dispatchers.IO) {
            // Sends a fixed command with null for both extra arguments and no 9000 status check.
            val response = bleApi.transCommand("810100C0",null,null)
            if (response.code == 0) {
                var result = response.info // 返回为ascii 数组
                // For a 34-character reply, the first two hex characters (one byte) are dropped,
                // leaving 16 bytes to decode as text. Replies of any other length are decoded
                // whole.
                if(result.length == 34){
                    result = result.substring(2)
                }
                // ascii 转String
                String(SimpleUtils.hex2bytes(result), Charsets.UTF_8)
            } else {
                throw ApduException("获取设备id失败 \ncode:${response.code} \nmsg:${response.info}")
            }
        }
    }

    override fun getMfr(): String {
        // A fixed manufacturer tag that does not depend on the connected device.
        return "ALDARIA"
    }
}
