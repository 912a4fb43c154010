/*
 * Issues and activates an on-board unit through an EtcDevice, with server exchanges handled by the
 * OpenObuDefault base. openObu only issues when validateWithCard() is true: it runs two release
 * rounds, first without a reqId to obtain one and then with that same reqId after entering EF01,
 * before reporting release success. activeObu fetches a write code, sends it encrypted, then
 * purchase reads card data on Dispatchers.IO and builds the JSON passed to reportActiveSuccess.
 */
package com.solnorix.etc.channel.obu

import android.util.Log
import com.google.gson.JsonObject
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.bean.toApduCmd
import com.solnorix.etc.channel.biz.terminal.GetTermianlIdDefault
import com.solnorix.etc.channel.getTerminalIdKey
import com.solnorix.etc.channel.util.Init4PurchaseData
import com.solnorix.etc.channel.util.getFallbackCode
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.device.ext.apduIntoDF01
import com.solnorix.etcdevice.exception.ApduError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ObuOpener(
    private val etcDevice: EtcDevice,
    private val obuChannelEnum: ObuChannelEnum
) : OpenObuDefault(etcDevice) {
    /**
     * Used only by sendToChannel to look up the terminal ID.
     */
    private val client = GetTermianlIdDefault()

    override suspend fun openObu() {
        when {
            validateWithCard() -> {
                openObuStepByStep() //分步发行
            }
            else -> {
                // Thrown whenever validateWithCard() is false, carrying the card number and device
                // ID.
                throw Exception("不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId${getDeviceId()}")
            }
        }
    }

    override suspend fun activeObu() {
        val info = requestActiveCode(JsonObject().apply {
            addProperty("obuContractNo", getObuId())
        }) {
            // This block is handed to requestActiveCode, which decides when it runs.
            etcDevice.apduIntoRootDir(true)
        }
        info.getWrtCode().let {
            if (it.isNullOrEmpty()) {
                throw Exception("未获取mac指令")
            }
            //写入fallback指令
            etcDevice.transmitEncrypted(getFallbackCode() + it)
            purchase(it).let {
                it.toString()
                reportActiveSuccess(it)
            }
        }
    }


    private suspend fun openObuStepByStep() {
        //写入release指令
        val reqId = writeServiceCmd {
            etcDevice.apduIntoRootDir(true)
        }
        //必须要有reqId
        if (reqId.isNullOrBlank()) {
            throw Exception("获取指令异常 reqId为空")
        }
        //写入同一个release指令
        writeServiceCmd(reqId) {
            etcDevice.apduIntoEF01(true)
        }
//        初始化完成上报
        reportReleaseSuccess(JsonObject().apply {
            addProperty("reqId", reqId)
        })
    }

    /**
     * 获取发行指令并写入设备, 返回reqId
     */
    private suspend fun writeServiceCmd(
        reqId: String? = null,
        block: suspend () -> Unit
    ): String {
        val info = requestReleaseCode(JsonObject().apply {
            // The reqId is added only when it is non-null, so the first round sends an empty
            // object.
            reqId?.let { addProperty("reqId", it) }
        }, block = block)
        info.toApduCmd().let {
            Log.e("obu_cmd", it)
            etcDevice.transmitEncrypted(it)
        }
        // Returns the reqId from the response, not the argument.
        return info.getReqId()
    }

    /**
     * 读卡初始化并组装激活上报数据
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun purchase(
        obuMac: String
    ) = withContext(Dispatchers.IO) {
        //连接电子标签
        etcDevice.apduIntoDF01()

        //判断ID, 鉴权
        try {
            // If this throws any exception, the second command is tried, and a failure there
            // propagates.
            etcDevice.transmit("0020000003123456")
        } catch (e: Exception) {
            etcDevice.transmit("0020000006313233343536")
        }

        //终端机ID
        val terminalId = sendToChannel(getTerminalIdKey(obuChannelEnum))

        // The command is these header bytes, then four zero bytes for the amount, the terminal ID
        // bytes and one trailing byte.
        val cmd = BytesBuffer(
            byteArrayOf(
                0x80.toByte(),
                0x50,
                0x01,
                0x02,
                11,
                1
            )
        )
        cmd.append(SimpleUtils.htonl(0)) //充值的金额
        cmd.append(SimpleUtils.hex2bytes(terminalId))
        cmd.append(0x0f.toByte())
        // 初始化指令
        val result = try {
            etcDevice.transmit(SimpleUtils.bytes2hex(cmd.getValue()))
        } catch (e: Exception) {
            // An ApduError is rethrown, while any other exception leads to a follow-up transmit
            // whose response is parsed instead.
            when (e) {
                is ApduError -> throw e
                else -> etcDevice.transmit("00C0000010")
            }
        }

        Init4PurchaseData(result).let {
            it.toString()
            JsonObject().apply {
                addProperty("obuId", getObuId())
                // Both obuId and obuContractNo take the value of getObuId().
                addProperty("obuContractNo", getObuId())
                addProperty("obuMac", obuMac)
                addProperty("activeFlag", 0)
                addProperty("cardNo", getCardNo())
                // The balance is truncated to Int before it becomes a string.
                addProperty("balance", it.ReadBalance().toInt().toString())
                addProperty("cardSern", SimpleUtils.bytes2hex(it.trace))
                addProperty("purchAmount", 0)
                addProperty("keyVersion", it.ver.toString())
                addProperty("althidenth", it.algorithm.toString())
                addProperty("random", SimpleUtils.bytes2hex(it.random))
                addProperty("termNo", terminalId)
            }
        }
    }

    /**
     * The key comes from getTerminalIdKey(obuChannelEnum) in purchase.
     */
    suspend fun sendToChannel(s: String) = client.getTerminalId(s)

    companion object

}
