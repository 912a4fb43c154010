/*
 * Writes new vehicle data to a card and to an OBU by combining remote channel requests with
 * EtcDevice APDU exchanges. updateCard makes three sequential calls: it fetches a 0015 command
 * built from a device random and transmits it, fetches a 001B command using a fresh random and the
 * first reqId, writes its wrtCode and sdata, and then confirms by reqId. updateObu fetches an OBU
 * write command, sends it with transmitObu and reports success. Every remote call suspends through
 * suspendCoroutine. The call is built by taskFactory and started by passing params to
 * onParamsReady, and a callback class resumes or fails the coroutine.
 */
package com.solnorix.etc.channel.obu

import android.util.Log
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.api.GetUpdateDataApi
import com.solnorix.etc.channel.api.GetUpdateDataObuApi
import com.solnorix.etc.channel.api.UpdateConfirmApi
import com.solnorix.etc.channel.api.UpdateSuccessApi
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etc.channel.bean.toApduCmd
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.settings.ParamsCallback
import com.solnorix.etcunite.settings.ApiSettings
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

class ChangeObuGuangxi(private val etcDevice: EtcDevice, private val obuChannelEnum: ObuChannelEnum) :
    ChangeObuDefault(etcDevice) {

    companion object {
        private const val TAG = "ChangeObuGuangxi"
    }

    override suspend fun updateCard(
        carPlate: String,
        carPlateColor: Int?,
        axleCount: Int,
        carImgPath: String?
    ) {
        var cardNo = getDeviceSerial()
        // roadTransportPath and motorTractorType are added only when carImgPath is non-null. A
        // plate colour given without an image path is therefore dropped. The vin key carries the
        // plate text.
        val params = hashMapOf<String, Any>().apply {
            this["cardNo"] = cardNo
            this["vin"] = carPlate
            this["axleNum"] = axleCount
            carImgPath?.let {
                this["roadTransportPath"] = imageIdToChannalPath(getDeviceSerial(), it)
                carPlateColor?.let {
                    this["motorTractorType"] = carPlateColor
                }
            }
            this["fileType"] = "0015"
        }
        // The root directory and then DF01 are selected before the random is drawn, and that
        // random goes into the 0015 request.
        etcDevice.apduIntoRootDir()
        etcDevice.apduIntoDF01()
        var random = etcDevice.getApduRandom(4, false)
        params["random"] = random
        // Execution waits here until CardData0015Callback resumes. A network or business error
        // throws at this point and ends updateCard before anything is written to the card.
        val cmdObj0015 = suspendCoroutine<ObuCmd> { continuation ->
            val api: ApiSettings = GetUpdateDataApi()
            val callback =
                CardData0015Callback(continuation, api, "getCardUpdateData0015", null, params)
            val callbackx = EtcUniteConfig.getInstance().taskFactory.invoke(api, callback, null)
            (callbackx as ParamsCallback).onParamsReady(params)
        }
        etcDevice.transmit(toApduCmd(cmdObj0015))

        // params is reused for the second request. random and fileType are overwritten and the
        // 0015 reqId is added, with an empty string if it is null. cardNo, vin and axleNum carry
        // over unchanged.
        random = etcDevice.getApduRandom(8,false)
        params["random"] = random
        params["fileType"] = "001B"
        params["reqId"] = cmdObj0015.reqId ?: ""
        val cmdObj001B = suspendCoroutine<ObuCmd> { continuation ->
            //获取 更新001B指令
            val api: ApiSettings = GetUpdateDataApi()
            val callback =
                CardData001BCallback(continuation, api, "getCardUpdateData001B", null, params)
            val callbackx = EtcUniteConfig.getInstance().taskFactory.invoke(api, callback, null)
            (callbackx as ParamsCallback).onParamsReady(params)
        }
        //下发 wrtCode
        etcDevice.transmit("0082000108" + cmdObj001B.wrtCode)
        //更新 sdata
        etcDevice.transmit("00DC45D81E" + cmdObj001B.sdata)
        // The serial is read again after the writes. The confirm request prefers the 001B reqId,
        // falls back to the 0015 one, and uses an empty string if both are null.
        cardNo = getDeviceSerial()
        val successParams = hashMapOf<String, Any?>(
            "cardNo" to cardNo,
            "reqId" to (cmdObj001B.reqId ?: cmdObj0015.reqId ?: "")
        )
        // The returned UpdateSuccess is discarded. Only a failure matters, and it throws out of
        // updateCard after the card has already been written.
        suspendCoroutine<UpdateSuccess?> { continuation ->
            val api = UpdateConfirmApi()
            val callback = CardSuccessCallback(
                continuation,
                api,
                "cardUpdateSuccess",
                null,
                successParams
            )
            val callbackx = EtcUniteConfig.getInstance().taskFactory.invoke(api, callback, null)
            (callbackx as ParamsCallback).onParamsReady(successParams)
        }

    }

    override suspend fun updateObu(flag: Int?, value: Int) {
        // EF01 is selected before the random is requested. That random is sent with the serial in
        // the OBU write request.
        etcDevice.apduIntoEF01(true)
        val params =
            hashMapOf<String, Any?>("deviceId" to getDeviceId())
        // cardNo and random are nested in a JSONObject under obuWriteReq, while deviceId stays at
        // the top level of params.
        val paramDataObuWrite = JSONObject().apply {
            put("cardNo", getDeviceSerial())
            val random = etcDevice.getApduRandom(4)
            put("random", random)
        }
        params["obuWriteReq"] = paramDataObuWrite
        val cmdObj = suspendCoroutine<ObuCmd> { continuation ->
            val api: ApiSettings = GetUpdateDataObuApi()
            val callback = ObuDataCallback(continuation, api, "getObuUpdateData", null, params)
            val callbackx = EtcUniteConfig.getInstance().taskFactory.invoke(api, callback, null)
            (callbackx as ParamsCallback).onParamsReady(params)
        }
        // The returned ObuCmd is turned into the single command string that is logged and then
        // sent with transmitObu.
        val cmd = toApduCmd(cmdObj)
        //更新 OBU
        Log.e("obu_cmd", cmd)
        etcDevice.transmitObu(cmd)
        // obuWriteReq is replaced, so the success report carries deviceId and reqId only. A null
        // reqId leaves the object empty, because JSONObject.put with a null value removes the key.
        params["obuWriteReq"] = JSONObject().apply {
            put("reqId", cmdObj.reqId)
        }
        // The result is ignored here as well. A failed report throws out of updateObu even though
        // the OBU has already received the command.
        suspendCoroutine<UpdateSuccess?> { continuation ->
            val api: ApiSettings = UpdateSuccessApi()
            val callback =
                ObuSuccessCallback(continuation, api, "obuUpdateSuccess", null, params)
            val callbackx = EtcUniteConfig.getInstance().taskFactory.invoke(api, callback, null)
            (callbackx as ParamsCallback).onParamsReady(params)
        }
    }
}
