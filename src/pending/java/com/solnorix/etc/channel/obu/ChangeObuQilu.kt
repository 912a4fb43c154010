/*
 * Rewrites the card's file 0015 and the OBU's SYSTEM and CAR_INFO data on an EtcDevice, using
 * write commands issued by a remote service. Each write reads the device serial, selects the
 * target directory or file over APDUs, fetches a 4-byte random from the device and sends it with
 * the vehicle or device data to an update-data API. The returned cos command is sent to the
 * device, and then a success API is called. Callback-based requests are turned into suspend calls
 * with suspendCoroutine, so any network, business or parse error becomes an exception thrown to
 * the caller of updateCard or updateObu.
 */
package com.solnorix.etc.channel.obu

import android.util.Log
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.api.GetUpdateDataApi
import com.solnorix.etc.channel.api.GetUpdateDataObuApi
import com.solnorix.etc.channel.api.ObuUpdateSuccessApi
import com.solnorix.etc.channel.api.UpdateSuccessApi
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.net.ParamsRequest
import com.solnorix.etcunite.net.RequestCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Overrides the card and OBU updates of ChangeObuDefault and keeps its own reference to the same
 * etcDevice for APDU traffic.
 */
class ChangeObuQilu(private val etcDevice: EtcDevice, private val obuChannelEnum: ObuChannelEnum) :
    ChangeObuDefault(etcDevice) {

    companion object {
        private const val TAG = "ChangeObuQilu"
    }

    /**
     * Runs the full card write in order: select DF01, fetch a random, get the server command,
     * write it to file 0015, then report success; any step that throws stops the rest.
     */
    override suspend fun updateCard(vin: String, motorTractorType: Int?, axleNum: Int, carPlate: String) {
        val cardNo = getDeviceSerial()
        val params = hashMapOf<String, Any?>(
            "cardNo" to cardNo,
            "vin" to vin,
            "axleNum" to axleNum
        )
        // The motorTractorType key is sent only when a value is given, so a null leaves it out of
        // the request instead of sending null.
        motorTractorType?.let {
            params["motorTractorType"] = it
        }
        // The requested file type matches the file that the UPDATE BINARY below writes to.
        params["fileType"] = "0015"
        etcDevice.transmitPlain("D130")
        etcDevice.apduIntoRootDir()
        etcDevice.apduIntoDF01()
        // The random is fetched after DF01 is selected and is sent to the server in params; the
        // cast throws if the device returns anything other than a String.
        val random = etcDevice.getApduRandom(4, false) as String
        params["random"] = random

        val updateDataTask = "getCardUpdateData0015"
        val updateDataApi = GetUpdateDataApi()
        // Suspends until exactly one callback resumes the continuation; onError and onFailure
        // become exceptions tagged with the task name.
        val cmd = suspendCoroutine<ObuCmd> { cont ->
            val callback = object : RequestCallback {
                override fun onError(code: Int, msg: String) {
                    try {
                        // A message containing TIMEOUT-ERROR is turned into a fixed retry-later
                        // text, and any other message is passed through as is.
                        if (msg.contains("TIMEOUT-ERROR")) {
                            cont.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($updateDataTask)"))
                        } else {
                            cont.resumeWithException(Exception("网络异常 : $msg ($updateDataTask)"))
                        }
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("网络异常 : $msg ($updateDataTask)"))
                    }
                }

                override fun onFailure(code: String, msg: String) {
                    cont.resumeWithException(Exception("业务异常 : $msg ($updateDataTask)"))
                }

                override fun onSuccess(data: Any?) {
                    try {
                        // A response that is not an ObuCmd fails the cast and is reported as a
                        // data error instead of a ClassCastException.
                        cont.resume(data as ObuCmd)
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("业务异常 : 返回数据异常 ($updateDataTask)"))
                    }
                }
            }
            (EtcUniteConfig.getInstance().requestFactory.invoke(updateDataApi, callback, null) as ParamsRequest)
                .execute(params)
        }
        // A missing cos aborts the update before anything is written to the card.
        val cos = cmd.cos ?: throw Exception("变更obu指令为空")
        // The service must return only the 27 data bytes: 0x1B bytes is 54 hex characters. A
        // payload that already starts with the 04D6 header, in any case, or has any other length
        // is rejected, so a malformed command is never appended to the fixed header.
        if (cos.startsWith("04d6", true) || cos.length != 54) {
            throw Exception("变更obu指令规则发生变化")
        } else {
            // UPDATE BINARY on file 0015 (SFI 0x15), offset 0x14, 0x1B bytes
            etcDevice.transmit("04D695141B" + cmd.cos)
        }
        val cosCmd = cmd.cos

        val cardNoAgain = getDeviceSerial()
        val map = hashMapOf<String, Any?>(
            "cardNo" to cardNoAgain
        )
        val successTask = "cardUpdateSuccess"
        val successApi = UpdateSuccessApi()
        // Only whether the success report is accepted matters; the returned UpdateSuccess, which
        // may be null, is discarded.
        suspendCoroutine<UpdateSuccess?> { cont ->
            val callback = object : RequestCallback {
                override fun onError(code: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            cont.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($successTask)"))
                        } else {
                            cont.resumeWithException(Exception("网络异常 : $msg ($successTask)"))
                        }
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("网络异常 : $msg ($successTask)"))
                    }
                }

                override fun onFailure(code: String, msg: String) {
                    cont.resumeWithException(Exception("业务异常 : $msg ($successTask)"))
                }

                override fun onSuccess(data: Any?) {
                    try {
                        cont.resume(data as UpdateSuccess?)
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("业务异常 : 返回数据异常 ($successTask)"))
                    }
                }
            }
            (EtcUniteConfig.getInstance().requestFactory.invoke(successApi, callback, null) as ParamsRequest)
                .execute(map)
        }
    }

    /**
     * Writes SYSTEM first and CAR_INFO second; each write selects its own target inside writeData,
     * and a failure in SYSTEM stops CAR_INFO from being attempted.
     */
    override suspend fun updateObu(axleNum: Int?, carStatus: Int) {
        etcDevice.transmitPlain("D130")
        writeData("SYSTEM") {
            etcDevice.apduIntoRootDir(true)
        }
        writeData("CAR_INFO") {
            etcDevice.apduIntoEF01(true)
        }
    }

    /**
     * The apdu lambda selects the directory or file for this dataType and is called before the
     * random is taken.
     */
    private suspend fun writeData(dataType: String, apdu: suspend () -> Unit) {
        val deviceId = getDeviceId()
        val params = hashMapOf<String, Any?>(
            "deviceId" to deviceId
        )
        val cardNo = getDeviceSerial()

        // obuWriteReq is stored in params by reference, so the random added to it later is still
        // included when params is sent.
        val obuWriteReq = JSONObject().apply {
            put("cardNo", cardNo)
            put("dataType", dataType)
        }
        params["obuWriteReq"] = obuWriteReq

        // The selection has to happen before getApduRandom so that the random is fetched only
        // after the target has been selected.
        apdu()
        val random = etcDevice.getApduRandom(4)
        obuWriteReq.put("random", random)

        val updateDataTask = "getObuUpdateData"
        val updateDataApi = GetUpdateDataObuApi()
        val cmd = suspendCoroutine<ObuCmd> { cont ->
            val callback = object : RequestCallback {
                override fun onError(code: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            cont.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($updateDataTask)"))
                        } else {
                            cont.resumeWithException(Exception("网络异常 : $msg ($updateDataTask)"))
                        }
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("网络异常 : $msg ($updateDataTask)"))
                    }
                }

                override fun onFailure(code: String, msg: String) {
                    cont.resumeWithException(Exception("业务异常 : $msg ($updateDataTask)"))
                }

                override fun onSuccess(data: Any?) {
                    try {
                        cont.resume(data as ObuCmd)
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("业务异常 : 返回数据异常 ($updateDataTask)"))
                    }
                }
            }
            (EtcUniteConfig.getInstance().requestFactory.invoke(updateDataApi, callback, null) as ParamsRequest)
                .execute(params)
        }
        // A null or empty command list aborts with an error before anything is sent to the OBU.
        val obuUpdateApduCmds = cmd.cos
        if (obuUpdateApduCmds.isNullOrEmpty()) {
            throw Exception("变更OBU指令为空")
        } else {
            Log.e("obu_cmd", obuUpdateApduCmds)
            // Unlike the card path, the whole cos string goes to transmitEncrypted as received,
            // with no header added and no length check.
            etcDevice.transmitEncrypted(obuUpdateApduCmds)
        }

        val successApi = ObuUpdateSuccessApi()
        // The task name carries the dataType, for example obuUpdateSuccessSYSTEM, so error
        // messages show which of the two writes failed.
        val successTask = "obuUpdateSuccess$dataType"
        // The success report reuses params, including deviceId and obuWriteReq with its cardNo,
        // dataType and random.
        suspendCoroutine<UpdateSuccess?> { cont ->
            val callback = object : RequestCallback {
                override fun onError(code: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            cont.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($successTask)"))
                        } else {
                            cont.resumeWithException(Exception("网络异常 : $msg ($successTask)"))
                        }
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("网络异常 : $msg ($successTask)"))
                    }
                }

                override fun onFailure(code: String, msg: String) {
                    cont.resumeWithException(Exception("业务异常 : $msg ($successTask)"))
                }

                override fun onSuccess(data: Any?) {
                    try {
                        cont.resume(data as UpdateSuccess?)
                    } catch (e: Exception) {
                        cont.resumeWithException(Exception("业务异常 : 返回数据异常 ($successTask)"))
                    }
                }
            }
            (EtcUniteConfig.getInstance().requestFactory.invoke(successApi, callback, null) as ParamsRequest)
                .execute(params)
        }
    }
}
