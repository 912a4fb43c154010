/*
 * Runs an OBU activation as a request-response exchange with a remote service. release reads card
 * and OBU data from the device and sends it in an apply request. It then drives two server-led
 * loops, first card writing and then OBU writing. In each pass, the reply's clear instructions run
 * on the device, and the response goes back with the reply's nextOrder as the next msgType, until
 * a reply has no nextOrder. getActiveData wraps each round trip in a suspending call that
 * ActivateCallback resumes. writeData and instructionsReq are shared by both loops, so fields set
 * in one request persist until they are overwritten or removed.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import android.text.TextUtils
import com.google.gson.JsonObject
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.request.GetActivateDataApi
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.config.ParamsCallback
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.suspendCoroutine

class ObuActivator(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice) {
    companion object {}

    override suspend fun release() {
        val deviceId = getDeviceId()
        val cardNo = getCardNo()

        etcDevice.transmitPlain("00A40000023F00")
        etcDevice.transmitPlain("00A40000021001")

        // Each read response is hex-encoded and lowercased with Locale.US so the text does not
        // depend on the device locale. Each one then has "9000" appended before it is sent.
        var obuCard = SimpleUtils.bytes2hex(etcDevice.transmitPlain("00B0950000")).lowercase(Locale.US)
        val cardInfo = "${obuCard}9000"

        etcDevice.transmitPlain("00A40000023F00")
        var obuInfo1 = SimpleUtils.bytes2hex(etcDevice.transmitSecure("00B0810063")).lowercase(Locale.US)
        obuInfo1 = "${obuInfo1}9000"

        var obuInfo2 = SimpleUtils.bytes2hex(etcDevice.transmitSecure("00B09D0080")).lowercase(Locale.US)
        obuInfo2 = "${obuInfo2}9000"

        /**
         * 第一步,获取OBU上报数据
         */
        val doApplyObu = JsonObject()
        // The apply request carries the three reads, the device id, the card number and a fixed
        // obuMac.
        doApplyObu.addProperty("doApply","true")
        doApplyObu.addProperty("obuMac","10:CE:A9:2F:F9:65")
        doApplyObu.addProperty("cardInfo", cardInfo)
        doApplyObu.addProperty("obuInfo1", obuInfo1)
        doApplyObu.addProperty("obuInfo2", obuInfo2)
        doApplyObu.addProperty("obuId", deviceId)
        doApplyObu.addProperty("cardNo", cardNo)

        // Only listNo from this apply reply is used below.
        var getActivateDataCmd = getActiveData(deviceId,cardNo,doApplyObu)


        /**
         * 第二步,写卡操作
         */
        val writeData = JsonObject()
        writeData.addProperty("doApply","false")
        writeData.addProperty("channel","4401")
        writeData.addProperty("cardNo",cardNo)
        writeData.addProperty("deviceSerial",deviceId)
        writeData.addProperty("tokenCode","00000000")

        val instructionsReq = JsonObject()
        val retrunMsgObj = JsonObject()
        //如果listNo存在则继续添加
        if (!TextUtils.isEmpty(getActivateDataCmd.listNo)){
            instructionsReq.addProperty("listNo",getActivateDataCmd.listNo)
            writeData.addProperty("listNo", getActivateDataCmd.listNo)
            retrunMsgObj.addProperty("listNo",getActivateDataCmd.listNo)
        }
        // unEncryptDomain is sent as a JSON string rather than a nested object, so it is
        // re-serialized at the end of every pass after instructionsReq changes.
        writeData.addProperty("unEncryptDomain",instructionsReq.toString())
        writeData.addProperty("newInstructionVersion","true")
        writeData.addProperty("msgType","0312")

        //开始写卡循环
        var steps = 0
        val defaultTotal = 15
        var total = 0
        // Each pass sends writeData, checks respCode and runs any clear instructions on the
        // device. A reply's nextOrder becomes the next msgType; an empty one ends the loop.
        while (true){
            total++
            getActivateDataCmd = getActiveData(deviceId,cardNo,writeData)
            if (getActivateDataCmd == null){
                throw Exception("粤通记账卡激活getActivateData 返回为:null")
            }

            var instructionsRespTmp = ""
            val respCode = getActivateDataCmd.respCode
            // A respCode other than "0000" aborts the activation with an exception that carries
            // respCode and respMsg.
            if ("0000"!=respCode){
                val respMsg= getActivateDataCmd.respMsg
                throw Exception("粤通记账卡激活getActivateData 返回为:respCode=$respCode"+"respMsg="+respMsg)
            }

            val clearInstructions = getActivateDataCmd.unEncryptDomain.clearInstructions
            if (!TextUtils.isEmpty(clearInstructions)){
                // The second argument is false in this card loop and true in the OBU loop.
                instructionsRespTmp = etcDevice.runTlvCommand(clearInstructions, false)
            }

            // Ending here means the response to this reply's instructions is executed on the
            // device but not sent.
            if (TextUtils.isEmpty(getActivateDataCmd.unEncryptDomain.nextOrder)) break

            //如果msgType 有内容则继续添加
            writeData.addProperty("msgType",getActivateDataCmd.unEncryptDomain.nextOrder)
            if (!TextUtils.isEmpty(clearInstructions)){
                // A device response shorter than four characters is rejected before it is sent.
                if (instructionsRespTmp.length < 4){
                    throw Exception( "粤通记账卡激活getActivateData instructionsResp 错误:"+instructionsRespTmp)
                }
                instructionsReq.addProperty("instructionsResp",instructionsRespTmp)
                instructionsReq.addProperty("mac",getActivateDataCmd.unEncryptDomain.mac)

                // A listNo in the reply's unEncryptDomain replaces the earlier one in all three
                // places.
                if (!TextUtils.isEmpty(getActivateDataCmd.unEncryptDomain.listNo)){
                    instructionsReq.addProperty("listNo",getActivateDataCmd.unEncryptDomain.listNo)
                    writeData.addProperty("listNo",getActivateDataCmd.unEncryptDomain.listNo)
                    retrunMsgObj.addProperty("listNo",getActivateDataCmd.unEncryptDomain.listNo)
                }

                writeData.addProperty("instructionsResp", instructionsRespTmp)
                writeData.addProperty("mac",getActivateDataCmd.unEncryptDomain.mac)
                }
                else{
                // Without instructions, the response is dropped from the unencrypted domain.
                // writeData keeps its previous instructionsResp and mac.
                instructionsReq.remove("instructionsResp")
            }
            writeData.remove("unEncryptDomain")
            writeData.addProperty("unEncryptDomain",instructionsReq.toString())

            // steps is compared before it is incremented, so this break fires on the pass where
            // steps was 15, which is the 16th request.
            if (steps++==defaultTotal) break

        }

        // Throws once this loop has made 15 or more requests; e.g. a break at the 16th request
        // leaves total at 16.
        if (total >= defaultTotal){
            throw  Exception("粤通记账卡激活getActivateData 超出最大写卡次数="+total)
        }

        /*
         * 第三步,写OBU
         *  */
        writeData.addProperty("msgType","0315")
        // The OBU loop repeats the card loop's steps and its 15-request limit with fresh counters.
        // Its first request sends msgType 0315 along with the listNo, instructionsResp, mac and
        // unEncryptDomain left over from the card loop.
        total=0
        steps=0

        while (true){
            total++
            getActivateDataCmd = getActiveData(deviceId,cardNo,writeData)
            if (getActivateDataCmd == null){
                throw Exception("粤通记账卡激活getActivateData 返回为:null")
            }

            var instructionsRespTmp = ""
            //返回码 不等于0000 表示有错
            val respCode = getActivateDataCmd.respCode
            if ("0000"!=respCode){
                val respMsg= getActivateDataCmd.respMsg
                throw Exception("粤通记账卡激活getActivateData 返回为:respCode=$respCode"+"respMsg="+respMsg)
            }

            val clearInstructions = getActivateDataCmd.unEncryptDomain.clearInstructions
            if (!TextUtils.isEmpty(clearInstructions)){
                instructionsRespTmp = etcDevice.runTlvCommand(clearInstructions, true)
            }

            //如果 nextOrder 为空，则停止循环
            if (TextUtils.isEmpty(getActivateDataCmd.unEncryptDomain.nextOrder)) break

            //如果msgType 有内容则继续添加
            writeData.addProperty("msgType",getActivateDataCmd.unEncryptDomain.nextOrder)
            if (!TextUtils.isEmpty(clearInstructions)){
                if (instructionsRespTmp.length < 4){
                    throw Exception( "粤通记账卡激活getActivateData instructionsResp 错误:"+instructionsRespTmp)
                }
                instructionsReq.addProperty("instructionsResp",instructionsRespTmp)
                instructionsReq.addProperty("mac",getActivateDataCmd.unEncryptDomain.mac)

                if (!TextUtils.isEmpty(getActivateDataCmd.unEncryptDomain.listNo)){
                    instructionsReq.addProperty("listNo",getActivateDataCmd.unEncryptDomain.listNo)
                    writeData.addProperty("listNo",getActivateDataCmd.unEncryptDomain.listNo)
                    retrunMsgObj.addProperty("listNo",getActivateDataCmd.unEncryptDomain.listNo)
                }

                writeData.addProperty("instructionsResp", instructionsRespTmp)
                writeData.addProperty("mac",getActivateDataCmd.unEncryptDomain.mac)
                }
                else{
                instructionsReq.remove("instructionsResp")
            }
            writeData.remove("unEncryptDomain")
            writeData.addProperty("unEncryptDomain",instructionsReq.toString())

            if (steps++==defaultTotal) break

        }

        if (total >= defaultTotal){
            throw  Exception("粤通记账卡激活getActivateData 超出最大写OBU次数="+total)
        }

        // Reached only after both loops finish within their limits. It passes along the collected
        // listNo, if there was one.
        reportActiveSuccess(retrunMsgObj)
    }

    /**
     * Sends one obuWriteReq and suspends until ActivateCallback resumes with an ObuCmd or an
     * exception.
     */
    private suspend fun getActiveData(deviceId: String?,cardNo: String?, obuWriteReq:JsonObject):ObuCmd {
        val methodName = "getActiveData"

        val builder = HashMap<String, String?>()
        builder["obuWriteReq"] = obuWriteReq.toString()
        builder["deviceId"] = deviceId
        builder["cardNo"] =cardNo
        // These four entries are the request parameters; builder is handed to both the callback
        // and handleParams.
        builder["newInstructionVersion"] = "true"

        val api = GetActivateDataApi()
        val activity: Activity? = null
        //通过统一请求入口发起请求，结果由回调恢复协程
        val result = suspendCoroutine<ObuCmd?> { continuation ->
            (UniteConfig.getInstance().taskFactory
                    .invoke(api, ActivateCallback(continuation, api, methodName, false, activity, builder), activity) as ParamsCallback)
                    .handleParams(builder)
        }
        // A null result, from onData with null, becomes an exception here, so release never
        // receives null.
        return result ?: throw Exception("获取指令为空")
    }
}
