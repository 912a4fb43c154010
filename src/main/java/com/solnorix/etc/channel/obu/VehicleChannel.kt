/*
 * Drives the OBU change flow over the channel's request APIs. Each network step builds a parameter
 * map and, inside suspendCoroutine, passes it with a matching callback to the task factory from
 * UniteConfig. The coroutine then stays suspended until that callback resumes it with data or an
 * exception. The card device supplies the serial and the card number, and updateCardNo stamps each
 * save with that card number. uploadImage chains an image upload into such a save, and every
 * failure surfaces as a thrown exception.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etc.channel.bean.UploadChannelResult
import com.solnorix.etc.channel.request.QueryCarTypeInfoApi
import com.solnorix.etc.channel.request.SaveUpdateInfoApi
import com.solnorix.etc.channel.request.UpdateLocalInfoRequest
import com.solnorix.etc.channel.request.UploadToChannelApi
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcunite.UniteConfig
import kotlin.coroutines.suspendCoroutine

/**
 * device is the only state held here. fetchDeviceId reads the card again on every call, so no card
 * number is cached.
 */
abstract class VehicleChannel(private val device: EtcCardDevice) : ChangeObuBiz {

    suspend fun fetchDeviceSn(): String = device.getSn()

    suspend fun fetchDeviceId(): String = device.readCardNo()

    suspend fun uploadImage(cardNo: String, imageId: String): String {
        // The image name is derived from imageId (for example, a1 gives a1.jpg), and imgType is
        // the same for every upload.
        val result = suspendCoroutine<UploadChannelResult?> { continuation ->
            val params = hashMapOf<String, Any?>(
                "cardNo" to cardNo,
                "imageId" to imageId,
                "imgName" to "$imageId.jpg",
                "imgType" to "roadTransportPic"
            )
            val api = UploadToChannelApi()
            UniteConfig.getInstance().taskFactory(
                api,
                ImgUploadCallback(continuation, api, "imgUploadToChannel", false, null, params),
                null
            ).handleParams(params)
        }
        // A null result or a dataDir of only whitespace is treated as failure before anything is
        // saved.
        if (result == null || result.dataDir.isBlank()) {
            throw Exception("高速图片路径为空")
        }
        // The returned path is saved with its own apiName, so a failed save is labelled separately
        // from other SaveUpdateInfoApi calls. If this save throws, no path is returned even though
        // the upload succeeded.
        updateCardNo(
            hashMapOf<String, Any?>("roadTransportPath" to result.dataDir),
            "saveRoadTransportPath"
        )
        return result.dataDir
    }

    /**
     * Mutates the caller's map by adding cardNo, overwriting any cardNo already there. The
     * UpdateSuccess result is discarded, so returning without an exception is the only success
     * signal.
     */
    suspend fun updateCardNo(params: HashMap<String, Any?>, apiName: String) {
        params["cardNo"] = fetchDeviceId()
        suspendCoroutine<UpdateSuccess?> { continuation ->
            val api = SaveUpdateInfoApi()
            UniteConfig.getInstance().taskFactory(
                api,
                CardNoUpdateCallback(continuation, api, apiName, false, null, params),
                null
            ).handleParams(params)
        }
    }

    override suspend fun queryCarType(vin: String, vanNumber: String, vanPlateColor: String): CarTypeInfo {
        val info = suspendCoroutine<CarTypeInfo?> { continuation ->
            val params = hashMapOf<String, Any?>(
                "vanNumber" to vanNumber,
                "vanPlateColor" to vanPlateColor,
                "vin" to vin
            )
            val api = QueryCarTypeInfoApi()
            UniteConfig.getInstance().taskFactory(
                api,
                VehicleCheckCallback(continuation, api, "checkVin", false, null, params),
                null
            ).handleParams(params)
        }
        // The result must report at least two shafts: a missing result or shaft of 1 throws, while
        // 2 or more returns the info, known to be non-null past this check.
        if (info?.shaft == null || info.shaft < 2) {
            throw Exception("车辆识别码校验失败,请检查行驶证")
        }
        return info
    }

    override suspend fun changeObuDetail(
        deviceId: String,
        vin: String,
        motorTractorType: Int?,
        imageId: String?
    ) {
        suspendCoroutine<UpdateSuccess?> { continuation ->
            val params = hashMapOf<String, Any?>(
                "vin" to vin,
                "deviceId" to deviceId,
            ).apply {
                // Optional values are left out of the map when null instead of being sent as null
                // entries.
                if (motorTractorType != null) this["motorTractorType"] = motorTractorType
                if (imageId != null) this["imageId"] = imageId
            }
            val api = UpdateLocalInfoRequest()
            UniteConfig.getInstance().taskFactory(
                api,
                LocalInfoCallback(continuation, api, "updateLocalInfo", false, null, params),
                null
            ).handleParams(params)
        }
    }

    override suspend fun changeObuParams(
        vin: String,
        axleNum: Int,
        motorTractorType: Int?,
        storeId: String?
    ) {
        // Going through updateCardNo adds the card number read from the device to these fields
        // before the save request is sent.
        updateCardNo(hashMapOf<String, Any?>(
            "vin" to vin,
        ).apply {
            this["axleNum"] = axleNum
            if (motorTractorType != null) this["motorTractorType"] = motorTractorType
            if (storeId != null) this["storeId"] = storeId
        }, "saveUpdateInfo-pre")
    }

}
