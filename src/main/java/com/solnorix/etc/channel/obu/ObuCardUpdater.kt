/*
 * Writes new vehicle data to an ETC card and its OBU by following a command flow issued by a
 * server. Each write first moves the device to a location and reads a random from it. That random
 * is sent with identifying data to a backend api, and the command string that comes back is sent
 * to the device. A second api is then told that the write succeeded. Every api call wraps the
 * callback-based task factory in suspendCoroutine so the steps run strictly in order, and any
 * failure surfaces as an Exception whose message ends with the api name.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import android.util.Log
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etc.channel.request.GetUpdateDataApi
import com.solnorix.etc.channel.request.ObuGetUpdateDataApi
import com.solnorix.etc.channel.request.UpdateConfirmApi
import com.solnorix.etc.channel.request.UpdateSuccessApi
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.config.ChannelCallback
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * etcDevice is both kept here and passed to VehicleChannel, so the inherited helpers such as
 * fetchDeviceId and the methods below act on one device.
 */
class ObuCardUpdater(private val etcDevice: EtcCardDevice,
                     private val obuChannel: ObuChannelEnum
) : VehicleChannel(etcDevice) {
    private companion object {
        const val TAG = "ChangeObuQilu"
    }
    /**
     * Runs one full write cycle for the card's 0015 file: device setup, random, server command,
     * validated transmit, then a success report. Any exception thrown along the way ends the cycle
     * before the report, so the server is told of success only after transmitPlain has returned.
     */
    override suspend fun changeObuInfo(vin: String, motorTractorType: Int?, axleNum: Int, extraInfo: String?) {
        val obuUpdateParams = mutableMapOf<String, Any>(
            "cardNo" to fetchDeviceId(),
            "vin" to vin,
            "axleNum" to axleNum
        )
        // When motorTractorType is null the key is left out, so the server sees no field at all
        // rather than a null value.
        if (motorTractorType != null) {
            obuUpdateParams["motorTractorType"] = motorTractorType
        }

        obuUpdateParams["fileType"] = "0015"

        // These steps run before the random is read, and nothing reselects afterwards, so the
        // returned command reaches the device in the same state the random came from.
        etcDevice.transmitAlt("D130")
        etcDevice.apduIntoRootDir()
        etcDevice.apduIntoDF01()

        val random = etcDevice.getApduRandom(4,false)
        obuUpdateParams["random"] = random

        // The coroutine stays suspended until the task factory calls exactly one of onError,
        // onBusinessError or onData, and each of them resumes it once.
        val cmd = suspendCoroutine<ObuCmd> { continuation ->
            val apiName = "getCardUpdateData0015"
            val useRawMessage = false
            val activity: Activity? = null
            UniteConfig.getInstance().taskFactory.invoke(GetUpdateDataApi(),object : ChannelCallback {
                override fun onError(errorCode: Int, msg: String) {
                    try {
                        // A message containing TIMEOUT-ERROR is replaced by a fixed delay message;
                        // any other message is kept and given a network-error prefix. In both
                        // cases the api name is appended in parentheses.
                        if (msg.contains("TIMEOUT-ERROR")) {
                            continuation.resumeWithException(Exception(
                                "网络异常 : 网络延迟，请稍后重新尝试" + " ($apiName)"
                            ))
                        } else {
                            continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                        }
                    } catch (ex: Exception) {
                        continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    // Only code 24171001 also has "_" plus the code appended after the api name.
                    // For example, msg "x" becomes the business-error prefix, then "x
                    // (getCardUpdateData0015)_24171001".
                    when (code) {
                        "24171001" -> {
                            continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)" + "_$code"))
                        }
                        else -> {
                            if(useRawMessage){
                                continuation.resumeWithException(Exception("$msg"))
                            }else{
                                continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)"))
                            }
                        }
                    }
                }

                // A result that is not an ObuCmd, including null, makes the cast throw. That is
                // caught and turned into a business error about bad returned data.
                override fun onData(`data`: Any?) {
                    try {
                        continuation.resume(data as ObuCmd)
                    } catch (ex: Exception) {
                        continuation.resumeWithException(Exception("业务异常 : 返回数据异常" + " ($apiName)"))
                    }
                }
            }, activity).handleParams(obuUpdateParams)
        }

        // A missing cos ends the update before anything is written to the card.
        val cos = cmd.cos?: throw Exception("变更obu指令为空")
        // The prefix test ignores case, so both "04d6…" and "04D6…" are rejected.
        if(cos.startsWith("04d6",true)) {
            throw Exception("变更obu指令规则发生变化")
        }
        if(cos.length != 54) {
            throw Exception("变更obu指令规则发生变化")
        }
        // With a 54-character cos, the string sent to the device is the 10-character prefix plus
        // cos, 64 characters in all.
        etcDevice.transmitPlain("04D695141B" + cos)

        // The success report only carries the card number
        val successParams = mutableMapOf<String, Any>(
            "cardNo" to fetchDeviceId()
        )

        // The UpdateSuccess value is discarded. This call matters only because an error from it is
        // thrown to the caller of changeObuInfo.
        suspendCoroutine<UpdateSuccess?> { continuation ->
            val apiName = "cardUpdateSuccess"
            val useRawMessage = false
            val activity: Activity? = null
            UniteConfig.getInstance().taskFactory.invoke(UpdateConfirmApi(),object : ChannelCallback {
                override fun onError(errorCode: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            continuation.resumeWithException(Exception(
                                "网络异常 : 网络延迟，请稍后重新尝试" + " ($apiName)"
                            ))
                        } else {
                            continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                        }
                    } catch (ex: Exception) {
                        continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    when (code) {
                        "24171001" -> {
                            continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)" + "_$code"))
                        }
                        else -> {
                            if(useRawMessage){
                                continuation.resumeWithException(Exception("$msg"))
                            }else{
                                continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)"))
                            }
                        }
                    }
                }

                override fun onData(`data`: Any?) {
                    try {
                        // Unlike the command calls, a null result is accepted here because the
                        // cast is to the nullable UpdateSuccess?.
                        continuation.resume(data as UpdateSuccess?)
                    } catch (ex: Exception) {
                        continuation.resumeWithException(Exception("业务异常 : 返回数据异常" + " ($apiName)"))
                    }
                }
            }, activity).handleParams(successParams)
        }
    }


    /**
     * The SYSTEM write fully finishes, including its success report, before CAR_INFO starts. If
     * SYSTEM throws, CAR_INFO is never attempted. The status and flag arguments do not reach the
     * requests.
     */
    override suspend fun changeObuStatus(status: Int?, flag: Int) {
        etcDevice.transmitAlt("D130")

        sendObuCommand("SYSTEM"){
            etcDevice.apduIntoRootDir(true)
        }

        sendObuCommand("CAR_INFO"){
            etcDevice.apduIntoEF2EF01(true)
        }
    }


    /**
     * Performs one server-driven OBU write. It builds the request, lets block move the device,
     * reads a random, fetches the command, sends it with transmitSecure, and reports success. The
     * same params map is used for both api calls.
     */
    private suspend fun sendObuCommand(dataType: String,block: suspend () -> Unit) {
        val deviceSn = fetchDeviceSn()
        val params = mutableMapOf<String, Any>(
            "deviceId" to deviceSn
        )

        // param is put into params by reference. The random added to it later is therefore still
        // part of obuWriteReq when params is handed to the api.
        val param = JSONObject()
        param.put("cardNo", fetchDeviceId())
        param.put("dataType", dataType)
        params["obuWriteReq"] = param

        // block must run before getApduRandom so the random is read from the location block has
        // just selected.
        block.invoke()

        param.put("random", etcDevice.getApduRandom(4))

        val obuOpenCmd = suspendCoroutine<ObuCmd> { continuation ->
            val apiName = "getObuUpdateData"
            val useRawMessage = false
            val activity: Activity? = null
            UniteConfig.getInstance().taskFactory.invoke(ObuGetUpdateDataApi(),object : ChannelCallback {
                override fun onError(errorCode: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            continuation.resumeWithException(Exception(
                                "网络异常 : 网络延迟，请稍后重新尝试" + " ($apiName)"
                            ))
                        } else {
                            continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                        }
                    } catch (ex: Exception) {
                        continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    when (code) {
                        "24171001" -> {
                            continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)" + "_$code"))
                        }
                        else -> {
                            if(useRawMessage){
                                continuation.resumeWithException(Exception("$msg"))
                            }else{
                                continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)"))
                            }
                        }
                    }
                }

                override fun onData(`data`: Any?) {
                    try {
                        continuation.resume(data as ObuCmd)
                    } catch (ex: Exception) {
                        continuation.resumeWithException(Exception("业务异常 : 返回数据异常" + " ($apiName)"))
                    }
                }
            }, activity).handleParams(params)
        }

        val cos = obuOpenCmd.cos
        // Both null and "" are rejected here, so the !! below cannot fail.
        if (cos.isNullOrEmpty()) throw Exception("变更OBU指令为空")
        obuOpenCmd.cos!!.apply {
            Log.e("obu_cmd",this)
            etcDevice.transmitSecure(this)
            // The success report is sent with the same params, including deviceId and the random.
            // Its apiName gets dataType appended, for example obuUpdateSuccessSYSTEM, so error
            // messages show which of the two writes failed.
            suspendCoroutine<UpdateSuccess?> { continuation ->
                val apiName = "obuUpdateSuccess" + dataType
                val useRawMessage = false
                val activity: Activity? = null
                UniteConfig.getInstance().taskFactory.invoke(UpdateSuccessApi(),object : ChannelCallback {
                    override fun onError(errorCode: Int, msg: String) {
                        try {
                            if (msg.contains("TIMEOUT-ERROR")) {
                                continuation.resumeWithException(Exception(
                                    "网络异常 : 网络延迟，请稍后重新尝试" + " ($apiName)"
                                ))
                            } else {
                                continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                            }
                        } catch (ex: Exception) {
                            continuation.resumeWithException(Exception("网络异常 : $msg" + " ($apiName)"))
                        }
                    }

                    override fun onBusinessError(code: String, msg: String) {
                        when (code) {
                            "24171001" -> {
                                continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)" + "_$code"))
                            }
                            else -> {
                                if(useRawMessage){
                                    continuation.resumeWithException(Exception("$msg"))
                                }else{
                                    continuation.resumeWithException(Exception("业务异常 : $msg" + " ($apiName)"))
                                }
                            }
                        }
                    }

                    override fun onData(`data`: Any?) {
                        try {
                            continuation.resume(data as UpdateSuccess?)
                        } catch (ex: Exception) {
                            continuation.resumeWithException(Exception("业务异常 : 返回数据异常" + " ($apiName)"))
                        }
                    }
                }, activity).handleParams(params)
            }
        }
    }

}
