/*
 * Wraps a BLE client as an ETC card device, with connection state kept in the shared
 * BleState.connected flag. transmitPlain and transmitSecure prefix each APDU with "01" and a
 * one-byte length, pass it through frameLength, and send it with tag "82" and channel "10" or
 * "20". The reply has its header stripped, is uppercased and loses its first four hex characters,
 * and is accepted only if it ends in 9000, which is then cut off. DeviceConnector members not
 * overridden here go to a proxy whose handler returns null. getSn decodes a fixed command's hex
 * reply as text.
 */
package com.solnorix.etcdevice.brand.aldaria

import android.text.TextUtils
import android.util.Log
import com.elvelin.utils.ApduException
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.aldaria.gd.hcb.etcble.b.BleState
import com.aldaria.gd.hcb.etcble.command.EtcBleClient
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.device.DeviceConnector
import com.solnorix.etcdevice.device.EtcCardDevice
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 万集广东OBU设备
 *
 * @param mWJGuangDong EtcBleClient
 */
class AldariaGdObuDevice(
    private val mWJGuangDong: EtcBleClient
) : DeviceConnector by Proxy.newProxyInstance(
    DeviceConnector::class.java.classLoader,
    arrayOf(DeviceConnector::class.java),
    InvocationHandler { _, _, _ -> null }
) as DeviceConnector, EtcCardDevice {
    // If the shared flag already says connected, success is returned without touching the client.
    // Otherwise a client result of 0 counts as success after a one-second pause, and any other
    // number is mapped through ConnectResult.fromCode.
    override suspend fun connect(): ConnectResult = withContext(Dispatchers.IO) {
        if (isConnected2()) {
            ConnectResult.CONNECT_SUCCESS
        } else {
            val number = mWJGuangDong.connect().number
            if (number == 0) {
                pause(1000)
                ConnectResult.CONNECT_SUCCESS
            } else {
                ConnectResult.fromCode(number)
            }
        }
    }

    // Blocks the current thread rather than suspending. An interruption is printed and swallowed,
    // so the caller carries on as if the full pause had passed.
    private fun pause(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    // The shared flag is cleared after the client disconnects, so isConnected2 reports false
    // afterwards whatever the client itself did to the flag.
    override suspend fun disconnect() {
        mWJGuangDong.disconnect()
        if (BleState.connected) {
            BleState.connected = false
        }
    }

    override fun isConnected2(): Boolean {
        return BleState.connected
    }

    override suspend fun transmitPlain(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        lateinit var resultBytes: ByteArray
        if (apdu.isEmpty()) {
            throw Exception("指令为空,请重试")
        }
        // The length byte is the hex character count halved. For example, "0084000008" has 10
        // characters, giving 5 and the prefix "0105". toByte keeps only the low eight bits of that
        // count.
        val apduHex1 =
            "01" + SimpleUtils.bytes2hex(byteArrayOf(apdu.length.div(2).toByte()))

        Log.e("GdAldariaObuDevice", "apdu=$apdu")
        Log.e("wjsdk.jar", "apdu=$apduHex1$apdu")

        val tLVCmd = mWJGuangDong.frameLength("$apduHex1$apdu")
        Log.e("GdAldariaObuDevice", "tLVCmd=$tLVCmd")

        val transCommand =
            mWJGuangDong.sendCommand(tLVCmd, "82", "10")
        // A non-zero number is a transport failure, not a card status. The message carries the
        // framed command for tracing.
        if (transCommand.number != 0) {
            throw Exception("code:" + transCommand.number + "msg:" + transCommand.text + ":gdapdu=" + tLVCmd)
        }
        Log.e("wjsdk.jar", "responseData=" + transCommand.text)
        var responseData: String? = mWJGuangDong.stripHeader(transCommand.text)
        responseData = responseData?.uppercase(Locale.US)
        //过滤以81或82开头的标签数据
        if (responseData != null && responseData.length >= 4) {
            // Two bytes of tag data are removed here. Shorter or null replies pass through
            // unchanged.
            responseData = responseData.substring(4)
        }
        Log.e("GdAldariaObuDevice", "responseData=$responseData")
        //去除返回数据中的&
        if (!TextUtils.isEmpty(responseData)) {
            responseData = responseData!!.replace("&".toRegex(), "")
        }
        // For example, "6F109000" becomes the bytes 6F 10 90 00, and 6F 10 is returned. A bare
        // "9000" yields an empty array.
        if (responseData!!.endsWith("9000")) {
            val respBytes = SimpleUtils.hex2bytes(responseData)
            resultBytes = if (respBytes.size > 1) {
                val ret = BytesBuffer()
                ret.append(respBytes, 0, respBytes.size - 2)
                ret.value
            } else {
                SimpleUtils.hex2bytes(responseData)
            }
        } else {
            // Any other ending, such as a 6A82 status, is raised with the whole remaining hex so
            // the caller can read the status word.
            throw ApduException(responseData)
        }
        resultBytes
    }

    // Same path as transmitPlain but on channel "20". The secure path does not remove '&' from the
    // reply.
    override suspend fun transmitSecure(apdu: String): ByteArray = withContext(Dispatchers.IO) {
        lateinit var resultBytes: ByteArray
        if (apdu.isEmpty()) {
            throw Exception("指令为空,请重试")
        }
        val esamApdu =
            "01" + SimpleUtils.bytes2hex(byteArrayOf(apdu.length.div(2).toByte()))

        Log.e("GdAldariaObuDevice", "esamApdu=$apdu")
        Log.e("wjsdk.jar", "esamApdu=$esamApdu$apdu")

        val tLVCmd = mWJGuangDong.frameLength("$esamApdu$apdu")
        Log.e("GdAldariaObuDevice", "tLVCmd=$tLVCmd")
        val transCommand = mWJGuangDong.sendCommand(tLVCmd, "82", "20")
        if (transCommand.number != 0) {
            throw Exception("code:" + transCommand.number + "msg:" + transCommand.text + ":gdapduEsam=" + tLVCmd)
        }
        var esamResponseData: String? = mWJGuangDong.stripHeader(transCommand.text)
        esamResponseData = esamResponseData?.uppercase(Locale.US)
        //过滤以81或82开头的标签数据
        if (esamResponseData != null && esamResponseData.length >= 4) {
            esamResponseData = esamResponseData.substring(4)
        }
        Log.e("GdAldariaObuDevice", "esamResponseData=$esamResponseData")
        if (esamResponseData!!.endsWith("9000")) {
            val respBytes = SimpleUtils.hex2bytes(esamResponseData)
            resultBytes = if (respBytes.size > 1) {
                val ret = BytesBuffer()
                ret.append(respBytes, 0, respBytes.size - 2)
                ret.value
            } else {
                SimpleUtils.hex2bytes(esamResponseData)
            }
        } else {
            throw ApduException(esamResponseData)
        }
        resultBytes
    }

    override suspend fun getSn(): String = withContext(Dispatchers.IO) {
        try {
            Log.e("GdAldariaObuDevice", "apdu=810100C0")

            // This fixed command is sent as is, without the length prefix or frameLength, and with
            // empty tag and channel arguments.
            val transCommand = mWJGuangDong.sendCommand("810100C0", "", "")
            Log.e(
                "GdAldariaObuDevice",
                "transCommand810100C0=code:" + transCommand.number + "msg:" + transCommand.text
            )
            if (transCommand.number != 0) {
                throw Exception("code:" + transCommand.number + "msg:" + transCommand.text + ":gdapduSn=810100C0")
            }

            Log.e("GdAldariaObuDevice", "transCommand=" + transCommand.text)
            var very = transCommand.text
            // A 34-character reply is 17 bytes. Dropping the first byte leaves 16 bytes, which are
            // decoded as text in the platform default charset.
            if (very.length == 34) {
                //长度为34时去掉首字节
                very = very.substring(2)
            }
            val bytes: ByteArray = SimpleUtils.hex2bytes(very)
            val getSnNumber = String(bytes)
            Log.e("GdAldariaObuDevice", "getSnNumber=$getSnNumber")
            getSnNumber
        } catch (e: Exception) {
            Log.e("GdAldariaObuDevice", e.message ?: "")
            e.printStackTrace()
            ""
        }
    }

    // Returns a fixed manufacturer name with no call to the device.
    override fun getMfr(): String {
        return "ALDARIA"
    }

}
