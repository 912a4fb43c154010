/*
 * Runs the Guangxi channel's card and OBU update flows against a backend and an attached
 * EtcCardDevice. Each suspend method follows the same order: select a directory on the device,
 * read a random value, send it with vehicle data to a backend request, write the returned commands
 * to the device, then report success using the returned reqId. Both flows build their later
 * requests by reusing the first request's map. requestSuspend turns each callback-based Config
 * request into a suspending call, so any backend or device failure surfaces as an exception to the
 * caller.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import android.util.Log
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etc.channel.bean.toApduCmd
import com.solnorix.etc.channel.request.GetUpdateDataApi
import com.solnorix.etc.channel.request.ObuGetUpdateDataApi
import com.solnorix.etc.channel.request.UpdateConfirmApi
import com.solnorix.etc.channel.request.UpdateSuccessApi
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.etcunite.config.ParamsCallback
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class GuangxiObuUpdateChannel(
    private val etcDevice: EtcCardDevice,
    private val obuChannelEnum: ObuChannelEnum,
) : VehicleChannel(etcDevice) {

    companion object {
        private const val TAG = "ChangeObuGuangxi"
    }

    override suspend fun changeObuInfo(
        vin: String,
        motorTractorType: Int?,
        carWeight: Int,
        vehicleImg: String?
    ) {
        val params = mutableMapOf<String, Any>()
        params["cardNo"] = fetchDeviceId()
        params["vin"] = vin
        params["axleNum"] = carWeight
        // motorTractorType is only sent when an image is also supplied; without vehicleImg it is
        // dropped even if non-null.
        if (vehicleImg != null) {
            params["roadTransportPath"] = uploadImage(fetchDeviceId(), vehicleImg)
            if (motorTractorType != null) {
                params["motorTractorType"] = motorTractorType
            }
        }
        params["fileType"] = "0015"
        etcDevice.apduIntoRootDir()
        etcDevice.apduIntoDF01()
        // The random is read after entering DF01 and sent in the same request, so the directory
        // steps must come first.
        params["random"] = etcDevice.getApduRandom(4, false)
        val localUpdateData = GetUpdateDataApi().requestSuspend<ObuCmd>("getCardUpdateData0015", params)
        etcDevice.transmitPlain(localUpdateData.toApduCmd())
        // params is reused: random and fileType are overwritten, while reqId from the first
        // response ties the 001B request to the 0015 one.
        params["random"] = etcDevice.getApduRandom(8, false)
        params["fileType"] = "001B"
        params["reqId"] = localUpdateData.reqId.orEmpty()
        val getLocalUpdateWrtInfo = GetUpdateDataApi().requestSuspend<ObuCmd>("getCardUpdateData001B", params)

        //数据封装
        etcDevice.transmitPlain("0082000108" + getLocalUpdateWrtInfo.wrtCode)
        // wrtCode is sent before sdata; both come from the 001B response.
        etcDevice.transmitPlain("00DC45D81E" + getLocalUpdateWrtInfo.sdata)

        // 卡片写数据成功后
        //上传数据完成回令卡成功
        val localSuccessMap = mutableMapOf(
            "cardNo" to fetchDeviceId(),
            "reqId" to (getLocalUpdateWrtInfo.reqId ?: localUpdateData.reqId.orEmpty())
        )
        // The confirmation uses the 001B reqId, falling back to the 0015 reqId and then to an
        // empty string.
        UpdateConfirmApi().requestSuspend<UpdateSuccess?>("cardUpdateSuccess", localSuccessMap)
    }

    override suspend fun changeObuStatus(motorTractorType: Int?, carWeight: Int) {
        // The EF01 selection must precede getApduRandom, whose value is sent in the request below.
        etcDevice.apduIntoEF2EF01(true)
        val writeObuApiArgs: MutableMap<String, Any> = mutableMapOf()
        writeObuApiArgs["deviceId"] = fetchDeviceSn()
        writeObuApiArgs["obuWriteReq"] = JSONObject().apply {
            put("cardNo", fetchDeviceId())
            put("random", etcDevice.getApduRandom(4))
        }
        val updateObuData = ObuGetUpdateDataApi().requestSuspend<ObuCmd>("getObuUpdateData", writeObuApiArgs)
        val apduCmd = updateObuData.toApduCmd()
        Log.e("obu_cmd", apduCmd)
        etcDevice.transmitSecure(apduCmd)

        // The same map is reused, so deviceId stays and obuWriteReq is replaced by one holding
        // only the reqId.
        writeObuApiArgs["obuWriteReq"] = JSONObject().apply {
            put("reqId", updateObuData.reqId)
        }
        UpdateSuccessApi().requestSuspend<UpdateSuccess?>("obuUpdateSuccess", writeObuApiArgs)
    }

    // Sends the request with the given params and suspends until the callback delivers a result or an error.
    private suspend inline fun <reified T> Config.requestSuspend(
        name: String,
        params: MutableMap<String, out Any?>,
        rawErrorMsg: Boolean = false,
        activity: Activity? = null
    ): T = suspendCoroutine { continuation ->
        val callback = object : ChannelCallback {
            override fun onError(code: Int, msg: String) {
                try {
                    // Messages containing TIMEOUT-ERROR get a retry-later text; all other network
                    // errors carry the raw message, and every branch appends the request name.
                    if (msg.contains("TIMEOUT-ERROR")) {
                        continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($name)"))
                    } else {
                        continuation.resumeWithException(Exception("网络异常 : $msg ($name)"))
                    }
                } catch (e: Exception) {
                    continuation.resumeWithException(Exception("网络异常 : $msg ($name)"))
                }
            }

            // Code 24171001 always gets the code appended; for other codes rawErrorMsg decides
            // whether the bare backend message is used.
            override fun onBusinessError(code: String, msg: String) {
                when (code) {
                    "24171001" -> continuation.resumeWithException(Exception("业务异常 : $msg ($name)_$code"))
                    else -> if (rawErrorMsg) {
                        continuation.resumeWithException(Exception(msg))
                    } else {
                        continuation.resumeWithException(Exception("业务异常 : $msg ($name)"))
                    }
                }
            }

            override fun onData(data: Any?) {
                try {
                    // Because T is reified, a payload of the wrong type fails the cast and becomes
                    // a data error; a nullable T such as UpdateSuccess? accepts null.
                    continuation.resume(data as T)
                } catch (e: Exception) {
                    continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($name)"))
                }
            }
        }
        (UniteConfig.getInstance().taskFactory.invoke(this, callback, activity) as ParamsCallback).handleParams(params)
    }
}
