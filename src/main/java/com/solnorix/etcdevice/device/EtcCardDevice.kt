/*
 * Builds ETC card operations on top of the APDU transmit, root-directory selection and
 * serial-number calls that this interface inherits. runTlvCommand takes a hex batch from the
 * server, sends each embedded sub-command to the secure channel or the plain channel, and rebuilds
 * the answers in the same tag-length-value layout. The read methods switch to Dispatchers.IO,
 * select the root directory, and then send fixed APDUs. The card number comes from NetNoFetcher,
 * and the OBU id reuses the licence read.
 */
package com.solnorix.etcdevice.device

import android.text.TextUtils
import android.util.Log
import com.synevik.util.SimpleUtils
import com.solnorix.etcdevice.connection.DeviceConnector
import com.solnorix.etcdevice.util.NetNoFetcher
import com.solnorix.etcunite.common.getConfigValue
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ETC 卡设备接口，依赖基础设备操作与卡片特定指令。
 */
interface EtcCardDevice : CardCommands, CardNoProvider, DeviceSession, CardDeviceInfo, CardDeviceLifecycle {


    suspend fun runTlvCommand(serverCommand: String, isEsam: Boolean): String = withContext(Dispatchers.IO) {
        // 第一个字节 81 表示返回数据标签，第二个字节标识数据长度，去掉这两个字节剩余的就是 tlv 数据；
        // 按 tlv 格式逐条解析出子指令并执行，再按 tlv 格式把各子指令的 response 拼装在一起。
        if (TextUtils.isEmpty(serverCommand)) {
            throw Exception("(粤通记账卡激活指令serverCommand is null)")
        }
        try {
            Log.e("tlvCmdRun", "serverCommand==$serverCommand")
            // If the input is shorter than four characters, this substring throws, and the outer
            // catch rethrows the error.
            var tempCmd = serverCommand.substring(4)
            Log.e("tlvCmdRun", "tempCmdInit==$tempCmd")

            var cosResponse = ""
            // Handles at most 21 sub-commands and silently ignores any beyond that; the loop also
            // stops once four or fewer hex characters remain.
            for (i in 0 until 21) {
                if (tempCmd.length > 4) {
                    Log.e("tlvCmdRun", "tempCmd==${i + 1}==$tempCmd")
                    // For example, with "020300A400", the tag is 2 and the length is 3 bytes, so
                    // cmdLenthLast is 10 and the sub-command is "00A400".
                    val cmdIndex = tempCmd.substring(0, 2).toInt(16)
                    Log.e("tlvCmdRun", "cmdIndex==$cmdIndex")
                    val cmdLenth = tempCmd.substring(2, 4).toInt(16)
                    Log.e("tlvCmdRun", "cmdLenth==$cmdLenth")
                    val cmdLenthLast = 4 + cmdLenth * 2
                    // Stops at a declared length that runs past the remaining text, so a short
                    // sub-command is never sent.
                    if (tempCmd.length < cmdLenthLast) {
                        throw Exception("粤通指令长度异常==tempCmd==$tempCmd")
                    }
                    val tlcSubCmd = tempCmd.substring(4, cmdLenthLast)
                    Log.e("tlvCmdRun", "commands[i]==$tlcSubCmd")
                    val response = try {
                        val apduResult = if (isEsam) {
                            transmitSecure(tlcSubCmd)
                        } else {
                            transmitPlain(tlcSubCmd)
                        }
                        // Appends the 9000 success status to every successful reply.
                        SimpleUtils.bytes2hex(apduResult) + "9000"
                    } catch (e: Exception) {
                        Log.e("tlvCmdRun", "tempCmd==fail==${e.message}")
                        // With the config value at its default "true", any failure aborts the
                        // whole batch. Otherwise, a failure whose message is exactly four
                        // characters yields an empty response, which is still emitted with length
                        // 00.
                        if ("true" == getConfigValue("etc_4401_tlv_command_check", "true")) {
                            throw Exception("tlv执行异常tlcSubCmd($tlcSubCmd)=response==${e.message}")
                        } else {
                            if (e.message!!.length == 4) {
                                ""
                            } else {
                                throw Exception("tlv执行异常tlcSubCmd($tlcSubCmd)=response==${e.message}")
                            }
                        }
                    }
                    Log.e("tlvCmdRun", "commands[i]==response==$response")
                    // toByte keeps only the low 8 bits, so a reply longer than 255 bytes gets a
                    // wrapped length byte.
                    val tlcResponse = SimpleUtils.bytes2hex(byteArrayOf(cmdIndex.toByte())) + SimpleUtils.bytes2hex(byteArrayOf((response.length / 2).toByte())) + response
                    cosResponse += tlcResponse
                    tempCmd = tempCmd.substring(cmdLenthLast)
                } else {
                    Log.e("tlvCmdRun", "tempCmdEND==${i + 1}==$tempCmd")
                    break
                }
            }

            // The outer length byte wraps the same way when the total exceeds 255 bytes.
            cosResponse = "81" + SimpleUtils.bytes2hex(byteArrayOf((cosResponse.length / 2).toByte())) + cosResponse
            Log.e("tlvCmdRun", "cosResponse==$cosResponse")
            return@withContext cosResponse
        } catch (e: Exception) {
            // Rethrows only the message, so the original exception type and stack are lost.
            throw Exception(e.message)
        }
    }

    /**
     * Each read of this property creates a new DeviceConnector.
     */
    val session: DeviceConnection
        get() = DeviceConnector(this)

    /**
     * 读取车牌号信息
     */
    override suspend fun getLicenseNo(): String = withContext(Dispatchers.IO) {
        apduIntoRootDir(true)
        transmitSecure("00A4000002DF01")
        transmitSecure("00A4000002EF01")
        // Fetches an 8-byte card challenge, which is embedded into the following command.
        val vehNo = SimpleUtils.bytes2hex(transmitSecure("0084000008"))
        val tlvData = "00B400000A" + vehNo + "4F00"
        val bytes = transmitSecure(tlvData)
        val vehInfo = SimpleUtils.bytes2hex(bytes)

        return@withContext vehInfo.uppercase(Locale.US)
    }


    suspend fun getDeviceInfo(): String = withContext(Dispatchers.IO) {
        // A fresh fetcher is created on every call; no state is kept between calls.
        val netFetcher = NetNoFetcher(this@EtcCardDevice)
        netFetcher.fetchNetNo()
    }

    /**
     * 卡号：网络号 + 0015 中的卡片编号
     */
    override suspend fun getCardNo(): String = getDeviceInfo()

    /**
     * 设备编号（设备表面号）
     */
    suspend fun getDeviceId(): String = getSn()

    /**
     * OBU 编号
     */
    suspend fun getObuId(): String = getLicenseNo()


    /**
     * 读取卡号
     */
    suspend fun readCardNo(): String = withContext(Dispatchers.IO) {
        apduIntoRootDir(true)
        SimpleUtils.bytes2hex(transmitSecure("00B0810A08"))
    }

    /**
     * 读取 1 字节卡片信息
     */
    suspend fun readCardId(): String = withContext(Dispatchers.IO) {
        apduIntoRootDir(true)
        SimpleUtils.bytes2hex(transmitSecure("00B0810901"))
    }
}
