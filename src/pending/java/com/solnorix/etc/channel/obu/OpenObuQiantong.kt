/*
 * Drives OBU activation through a request, execute and report loop against a backend. activeObu
 * sends an apply request that carries the vehicle image reference. It then repeatedly runs the
 * returned comma-separated commands over the device's APDU transport and posts their joined
 * results back. The loop stops when a reply has stepNo 100, or throws after 51 rounds.
 * requestActiveCode turns each backend call into a suspend call through ObuCommandCallback, and
 * openObu is refused outright.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import android.text.TextUtils
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.api.GetActivateDataApi
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcdevice.device.ApduTransport
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.device.apdu
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.settings.ParamsCallback
import org.json.JSONObject
import java.util.Locale
import kotlin.coroutines.suspendCoroutine

class OpenObuQiantong(etcDevice: EtcDevice) : OpenObuDefault(etcDevice) {

    companion object {
        private const val TAG = "OpenObuQiantong"
    }

    private val etcDevice2: EtcDevice = etcDevice
    private val successCode = "9000"

    public override suspend fun openObu() {
        // Always throws, with the card number and device id in the message.
        throw Exception("黔通渠道不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId:${getDeviceId()}")
    }

    override suspend fun activeObu() {
        val obuId = getObuId()
        val deviceId = getDeviceId()
        // Activation needs the image whose picType is PIC_TYPE_45, and a null list or no match
        // aborts before any request is sent.
        val vehicleImgReq =
            imageRequests?.firstOrNull { it.picType == "PIC_TYPE_45" }
                ?: throw Exception("获取车头照失败")
        val obuWriteReq = JSONObject().apply {
            put("requestPurpose", "ACTIVATE_APPLY")
            put(
                "vehicleImgId",
                vehicleImgReq.storeId
            )
            put(
                "vehicleImgName",
                vehicleImgReq.picType + ".jpg"
            )
        }
        var cmdData = requestActiveCode(deviceId, obuId, obuWriteReq)
        // The range 0..50 allows 51 rounds, and the i == 50 check below throws only if the 51st
        // reply still isn't step 100.
        for (i in 0..50) {
            if (cmdData.cmd.isBlank()) {
                throw Exception("获取指令失败 count:${i}")
            }
            var cmdResultCode = ""
            val isObu = cmdData.cmdType == "OBU"
            val cmdList = cmdData.cmd.split(",")
            // Each response is hex-encoded with successCode appended, and the results are
            // comma-joined in command order, so responses ab and empty give AB9000,9000 after
            // uppercasing.
            cmdList.forEachIndexed { index, cmd ->
                try {
                    cmdResultCode += SimpleUtils.bytes2hex(
                        (etcDevice2 as ApduTransport).apdu(cmd, isObu)
                    ) + successCode
                } catch (e: Exception) {
                    // A 6A83 error, or a failing command starting with 0020, is sent back as the result
                    if (e.message?.contains("6A83", true) == true || cmd.startsWith("0020")) {
                        cmdResultCode += e.message
                    } else {
                        // Any other failure aborts the whole activation.
                        throw e
                    }
                }
                if (index != cmdList.size - 1) {
                    cmdResultCode += ","
                }
            }
            if (!TextUtils.isEmpty(cmdResultCode)) {
                cmdResultCode = cmdResultCode.uppercase(Locale.US)
            }
            // The same JSON object is reused, so the image fields from the apply request are sent
            // again and these keys are overwritten each round.
            obuWriteReq.put("requestPurpose", "CMD_BACK")
            obuWriteReq.put("obuActivateId", cmdData.obuActivateId)
            obuWriteReq.put("cmd", cmdData.cmd)
            obuWriteReq.put("cmdType", cmdData.cmdType)
            obuWriteReq.put("cmdResult", cmdResultCode)
            obuWriteReq.put("stepNo", cmdData.stepNo)
            cmdData = requestActiveCode(deviceId, obuId, obuWriteReq)
            // A step-100 reply ends activation successfully, and any commands it carries are not
            // executed.
            if (cmdData.stepNo == "100") {
                reportActiveSuccess()
                return
            }
            if (i == 50) {
                throw Exception("执行超过50次")
            }
        }
    }

    suspend private fun requestActiveCode(
        deviceId: String,
        obuId: String,
        obuWriteReq: JSONObject
    ): ObuCmd {
        val param = HashMap<String, String>()
        // This writes obuId into the caller's object, so it stays there in later rounds.
        obuWriteReq.put("obuId", obuId)
        param["obuWriteReq"] = obuWriteReq.toString()
        param["deviceId"] = deviceId
        val api =
            GetActivateDataApi()
        val activity: Activity? = null
        // Suspends until ObuCommandCallback resumes with the parsed ObuCmd or an exception, and a
        // null result is turned into an exception here.
        return suspendCoroutine<ObuCmd?> {
            (EtcUniteConfig.instance.taskFactory(
                api,
                ObuCommandCallback(
                    it,
                    api,
                    "getActiveData",
                    activity,
                    param
                ),
                activity
            ) as ParamsCallback).onParamsReady(param)
        } ?: throw Exception("获取指令为空")
    }
}
