/*
 * Activates an OBU through a request-and-reply loop with the server. release sends an
 * ACTIVATE_APPLY request carrying the front vehicle image and gets back a batch of comma-separated
 * APDU commands. It runs each command on etcDevice through ApduSupport, then posts the results
 * back as CMD_BACK with the step number, and the server's answer is the next batch. writeObuData
 * sends every request through UniteConfig's task factory and suspends until ObuCmdCallback resumes
 * with an ObuCmd or an exception. reset always throws, so release is the only working path.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import android.text.TextUtils
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.request.GetActivateDataApi
import com.solnorix.etcdevice.device.ApduChannel
import com.solnorix.etcdevice.device.ApduSupport
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.etcunite.config.ParamsCallback
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * OBU 激活：按服务端下发的指令逐条写入 OBU 并回传结果，直到步骤号为 100
 */
class QiantongObuActivator(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice) {
    companion object {
        private const val TAG = "OpenObuQiantong"
    }

    // 指令执行成功时附加在响应后的状态字
    private val resultCode = "9000"

    override suspend fun reset() {
        // This channel cannot reissue, so reset always fails.
        throw Exception("黔通渠道不支持Obu发行\ncardNo:${cardNo()} \ndeviceId:${deviceId()}")
    }

    override suspend fun release() {
        val obuId = obuId()
        val deviceId = deviceId()

        //读取车头照片id
        val vehicleImage = imageRequests?.find { it.picType == "PIC_TYPE_45" } ?: throw Exception("获取车头照失败")
        // vehicleImage comes from imageRequests, which must already hold an entry with picType
        // PIC_TYPE_45. A null list or no match throws before any server call, and only the entry's
        // storeId is sent.
        val vehicleImgId = vehicleImage.storeId
        val vehicleImgName = "PIC_TYPE_45.jpg"

        val vehicleDataJson = JSONObject().apply {
            put("requestPurpose", "ACTIVATE_APPLY")
            put("vehicleImgId", vehicleImgId)
            put("vehicleImgName", vehicleImgName)
        }

        var steps = 0
        var obuCmd = writeObuData(deviceId, obuId, vehicleDataJson)

        while (true) {
            if (steps > 50) break

            // A blank cmd fails the activation and reports the round count, for example count:0
            // when the reply to ACTIVATE_APPLY carries no command.
            if (obuCmd.cmd.isBlank()) {
                throw Exception("获取指令失败 count:$steps")
            }

            val cmdArray = obuCmd.cmd.split(",")
            var cmdResult = ""

            cmdArray.forEachIndexed { index, s ->
                try {
                    // A command runs in OBU mode only when cmdType is exactly OBU. Any other type,
                    // including null, runs it with that flag set to false.
                    val transmit = ApduSupport.transmit(etcDevice as ApduChannel, s, "OBU" == obuCmd.cmdType)
                    val transmitStr = SimpleUtils.bytes2hex(transmit)
                    // Each successful response is reported as its hex followed by the 9000 status
                    // word.
                    cmdResult += transmitStr + resultCode
                } catch (e: Exception) {
                    val message = e.message ?: ""
                    // A response containing 6A83, or any failure of a command starting with 0020,
                    // is sent back as its error text instead of aborting, so the server decides
                    // what follows.
                    if (message.contains("6A83", true) || s.startsWith("0020")) {
                        cmdResult += e.message
                    } else {
                        throw e
                    }
                }
                // Results are comma-joined in command order, so the Nth result answers the Nth
                // command.
                if (index != cmdArray.size - 1) {
                    // For example, three commands where the second fails with 6A83 give
                    // "AA9000,<error text>,BB9000", with no comma after the last result.
                    cmdResult += ","
                }
            }

            if (!TextUtils.isEmpty(cmdResult)) {
                // Locale.US keeps the uppercasing independent of the device locale.
                cmdResult = cmdResult.uppercase(Locale.US)
            }

            // The same JSON object is reused; put replaces these keys, while the vehicle image
            // fields and obuId carry over into every request.
            vehicleDataJson.apply {
                put("requestPurpose", "CMD_BACK")
                put("obuActivateId", obuCmd.obuActivateId)
                put("cmd", obuCmd.cmd)
                put("cmdType", obuCmd.cmdType)
                put("cmdResult", cmdResult)
                put("stepNo", obuCmd.stepNo)
            }


            // The reply is checked for step 100 before its cmd is examined, so a final reply with
            // a blank cmd still succeeds, while any other blank reply fails at the top of the next
            // round.
            obuCmd = writeObuData(deviceId, obuId, vehicleDataJson)

            // Only step number 100 marks success; any other reply is run as the next command
            // batch.
            if ("100" == obuCmd.stepNo) {
                reportActiveSuccess()
                return
            }

            // The loop runs at most 51 command rounds (steps 0 through 50) after the first
            // request; the 51st reply that is not step 100 fails the activation.
            if (steps == 50) {
                throw Exception("执行超过50次")
            }
            steps += 1
        }
    }

    private suspend fun writeObuData(deviceId: String, obuId: String, obuWriteReq: JSONObject): ObuCmd {

        val mParams = HashMap<String, String>()

        // Putting obuId into the caller's object means the JSON string built next always contains
        // it, whatever the caller set.
        obuWriteReq.put("obuId", obuId)
        mParams["obuWriteReq"] = obuWriteReq.toString()
        mParams["deviceId"] = deviceId

        val request = GetActivateDataApi()

        // Inside this block the factory's task is cast to ParamsCallback before handleParams is
        // called, so a task of any other type makes writeObuData throw ClassCastException.
        val obuCmd = suspendCoroutine<ObuCmd?> { continuation ->
            val lSimpleCallback: ChannelCallback = ObuCmdCallback(continuation, request, "getActiveData", false, null, mParams)
            (UniteConfig.getInstance().taskFactory.invoke(request, lSimpleCallback, null as Activity?) as ParamsCallback).handleParams(mParams)
        }
        // A null reply from the server is treated as an error, not as an empty batch.
        return obuCmd ?: throw Exception("获取指令为空")
    }

    /**
     * Turns the outcome of one task into a single resume of continuation: transport and business
     * errors become exceptions that name tag, and data becomes the ObuCmd result.
     */
    class ObuCmdCallback(
        private val continuation: Continuation<ObuCmd?>,
        private val request: Config,
        private val tag: String,
        private val rawError: Boolean,
        private val activity: Activity?,
        private val mParams: Map<String, String>
    ) : ChannelCallback {
        override fun onError(errorCode: Int, msg: String) {
            try {
                // A message containing TIMEOUT-ERROR is replaced by a fixed network-delay text,
                // while any other message is kept and wrapped with tag.
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 (${tag})"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : ${msg} (${tag})"))
                }
            } catch (throwable: Exception) {
                continuation.resumeWithException(Exception("网络异常 : ${msg} (${tag})"))
            }
        }

        override fun onBusinessError(code: String, msg: String) {
            // Code 24171001 always keeps the code after tag, for example msg X and tag
            // getActiveData give "... X (getActiveData)_24171001". rawError only affects the other
            // codes.
            val exception = when (code) {
                "24171001" -> {
                    Exception("业务异常 : ${msg} (${tag})_$code")
                }
                else -> {
                    if (rawError) {
                        Exception(msg)
                    } else {
                        Exception("业务异常 : ${msg} (${tag})")
                    }
                }
            }
            continuation.resumeWithException(exception)
        }

        override fun onData(data: Any?) {
            try {
                // A reply of any other type becomes a business error instead of a
                // ClassCastException.
                val result = data as ObuCmd?
                continuation.resume(result)
            } catch (throwable: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (${tag})"))
            }
        }
    }

}
