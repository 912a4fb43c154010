/*
 * Issues and activates an OBU through an EtcCardDevice, using server responses to decide which
 * APDUs to send. reset checks the card with validateWithCard and then runs startSession.
 * startSession makes two sendCommand rounds and then calls writeReleaseData. release asks for an
 * activation MAC, writes it to the device, reads the card state with readCardInfo and reports the
 * result.
 */
package com.solnorix.etc.channel.obu

import android.util.Log
import com.google.gson.JsonObject
import com.synevik.util.BytesBuffer
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.bean.toApduCmd
import com.solnorix.etc.channel.device.DeviceNoFetcher
import com.solnorix.etc.channel.terminalId
import com.solnorix.etc.channel.util.Init4PurchaseData
import com.solnorix.etc.channel.util.getChannelCode
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.exception.ApduError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ObuIssueChannel(etcDevice: EtcCardDevice, private val obuChannelEnum: ObuChannelEnum) :
    ObuChannelHandler(etcDevice) {

    private val etcDevice = etcDevice
    private val apduClient = DeviceNoFetcher()
    override suspend fun reset() {
        // If validateWithCard returns false, reset throws with the card number and device id, and
        // no session is started.
        val validate = validateWithCard()
        if (validate){
            startSession()
        } else {
            throw Exception("不支持Obu发行\ncardNo:${cardNo()} \ndeviceId${deviceId()}")
        }
    }

    /**
     * 激活：获取mac指令写入设备，随后读卡并上报激活结果
     * */
    override suspend fun release() {
        val data = JsonObject()
        data.addProperty("obuContractNo", obuId())
        // This lambda goes to requestActiveCode as its block and moves the device into the root
        // directory.
        val resp = requestActiveCode(data) {
            etcDevice.apduIntoRootDir(true)
        }
        val mac = resp.wrtCode
        if(mac.isNullOrEmpty()){
            throw Exception("未获取mac指令")
        }
        // The channel code and the MAC go to the device as one joined hex string, and the same MAC
        // later becomes obuMac in the card info.
        etcDevice.transmitSecure(getChannelCode() + mac)
        val cardInfo = readCardInfo(mac)
        cardInfo.toString()

        reportActiveSuccess(cardInfo)
    }

    /**
     * 获取cos开启会话的指令
     * */
    private suspend fun startSession(){
        // The first round passes no reqId, so its request is an empty JSON object, and the reqId
        // it returns is used by both later steps.
        val startApdu = sendCommand {
            etcDevice.apduIntoRootDir(true)
        }
        if (startApdu.isNullOrBlank()){
            throw Exception("获取指令异常 reqId为空")
        }
        // The second round sends back the first reqId with status "0", and whatever reqId it
        // returns is ignored.
        sendCommand(startApdu){
            etcDevice.apduIntoEF2EF01(true)
        }
        val data = JsonObject()
        data.addProperty("reqId", startApdu)

        writeReleaseData(data)
    }


    /**
     * Builds the request, passes callback to requestReleaseCode, turns the response into an APDU
     * with toApduCmd, sends it securely and returns response.reqId, which may be null.
     */
    private suspend fun  sendCommand(reqId: String? = null, callback: suspend () -> Unit): String? {
        val data = JsonObject()
        reqId?.let {
            data.addProperty("reqId", reqId)
            data.addProperty("status", "0")
        }
        val response = requestReleaseCode(data, block = callback)
        val command = response.toApduCmd()
        Log.e("obu_cmd",command)
        etcDevice.transmitSecure(command)
        return response.reqId

    }

    /**
     * 读卡操作：校验PIN、圈存初始化后拼接卡片信息
     *
     * @param mac 激活时写入的mac
     * */
    suspend fun readCardInfo(mac: String): JsonObject {
        return withContext(Dispatchers.IO){
            // 首先选第一个会话（DF01）
            etcDevice.apduIntoDF01()
            var apdu = "0020000003123456"
            var pin = "0020000006313233343536"
            var apduGetChallenge = "00C0000010"
            // If the first verification fails, the second one is sent, and if that also fails, the
            // exception leaves readCardInfo.
            try {
                etcDevice.transmitPlain(apdu)
            }catch (e: Exception){
                // 第一次校验失败时改用另一条校验指令
                etcDevice.transmitPlain(pin)
            }

            // The terminal number comes from DeviceNoFetcher, not etcDevice, and is used both
            // inside the command below and as termNo.
            val terminalNo = transmitApdu(obuChannelEnum.terminalId())  // 获取终端机编号
            var byteArray = byteArrayOf(0x80.toByte(), 0x50, 0x01, 0x02, 0x0B, 0x01)
            var buff = BytesBuffer(byteArray)
            // The command is the six fixed bytes, then SimpleUtils.htonl(0), then the terminal
            // number bytes, then 0x0f.
            buff.append(SimpleUtils.htonl(0))
            buff.append(SimpleUtils.hex2bytes(terminalNo)).append(0x0f.toByte())
            var ret: ByteArray
            try {
                ret = etcDevice.transmitPlain(SimpleUtils.bytes2hex(buff.value))
            }catch (e: Exception){
                // An ApduError is thrown again, but any other exception makes the code send
                // apduGetChallenge and parse that response instead.
                if (e is ApduError){
                    throw e
                }
                // 非APDU错误时读取响应数据
                ret = etcDevice.transmitPlain(apduGetChallenge)
            }
            val initData = Init4PurchaseData(ret)
            initData.toString()
            // activeFlag and purchAmount are always 0, obuId is stored under both obuId and
            // obuContractNo, and balance is cut to an Int before it becomes a string.
            val joCardInfo = JsonObject().apply {
                addProperty("obuId", obuId());
                addProperty("obuContractNo", obuId());
                addProperty("obuMac", mac);
                addProperty("activeFlag", 0);
                addProperty("cardNo", cardNo())
                addProperty("balance", initData.ReadBalance().toInt().toString())
                addProperty("cardSern", SimpleUtils.bytes2hex(initData.trace))
                addProperty("purchAmount", 0)
                addProperty("keyVersion", initData.ver.toString())
                addProperty("althidenth", initData.algorithm.toString())
                addProperty("random", SimpleUtils.bytes2hex(initData.random))
                addProperty("termNo", terminalNo);
            }

            return@withContext joCardInfo
        }
    }
    suspend fun transmitApdu(command: String): String {
        return apduClient.getDeviceNo(command)
    }

    companion object
}
