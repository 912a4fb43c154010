/*
 * Wraps an OBU device and a set of remote APIs so that vehicle checks and record updates can be
 * awaited from coroutines. Each suspend method builds a string-keyed parameter map, hands an API
 * object and a matching callback to the shared task factory from EtcUniteConfig, then suspends
 * until that callback resumes with data or an exception. The device supplies its id and serial
 * number, and saveUpdateInfo stamps the serial into every save request; imageIdToChannalPath and
 * updateCarInfo both send their saves through it. The four nested callbacks differ only in the
 * result type they cast to, and all turn business and network failures into exceptions tagged with
 * the action name.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.api.QueryCarTypeInfoApi
import com.solnorix.etc.channel.api.SaveUpdateInfoApi
import com.solnorix.etc.channel.api.UpdateLocalInfoApi
import com.solnorix.etc.channel.api.UploadChannelImageApi
import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etc.channel.bean.UploadChannelResult
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Declared abstract, so it is used only through a subclass; etcDevice is its only state and is
 * read again on every call, with nothing cached.
 */
abstract class ChangeObuDefault(private val etcDevice: EtcDevice) : ObuInfoChanger {

    suspend fun getDeviceId() : String = etcDevice.readDeviceId()
    suspend fun getDeviceSerial() : String = etcDevice.readSerialNumber()

    /**
     * Sends plate, plate colour and VIN to the car-type check and returns the result only when its
     * shaft count is at least 2. A null result, a null shaft, or a shaft of 0 or 1 all throw the
     * same exception, so callers see one message for every rejected vehicle. Callback failures
     * arrive as the exceptions built in CheckVinCallback.
     */
    override suspend fun queryCarType(vin: String, plate: String, color: String): CarTypeInfo {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["vanNumber"] = plate // 车牌
        paramsMap["vanPlateColor"] = color // 车牌颜色
        paramsMap["vin"] = vin // 车辆识别码
           val par = QueryCarTypeInfoApi()
        // Suspends until the callback resumes the continuation. Each ApiCallback method resumes it, so
        // the task must report exactly one outcome per request; a second resume throws
        // IllegalStateException.
        return suspendCoroutine<CarTypeInfo?> { continuation ->
            EtcUniteConfig.getInstance()
                .getTaskFactory()
                .invoke(par, CheckVinCallback(continuation, par, "checkVin", null, paramsMap), null)
                .onParamsReady(paramsMap)
        }?.let {
            // Example: shaft = 2 passes and the CarTypeInfo is returned, while shaft = 1 throws.
            if (it.shaft == null || it.shaft!! < 2) {
                throw Exception("车辆识别码校验失败,请检查行驶证")
            }
            it
        } ?: throw Exception("车辆识别码校验失败,请检查行驶证")
    }

    /**
     * Uploads the image for card cardNo, then records the returned dataDir as roadTransportPath
     * through saveUpdateInfo before returning it. The image name comes from the id, so imageId
     * "A1" gives imgName "A1.jpg". If the save throws, its exception propagates and the path is
     * not returned.
     */
    suspend fun imageIdToChannalPath(cardNo: String, imageId: String): String {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["cardNo"] = cardNo // 卡号
        paramsMap["imageId"] = imageId // 图片Id
        paramsMap["imgName"] = "$imageId.jpg" // 图片名称
        paramsMap["imgType"] = "roadTransportPic" // 图片模块
        //卡号, 图片Id, 图片类型
        val par = UploadChannelImageApi()
        val specifyImgResult =
            suspendCoroutine<UploadChannelResult?> { continuation ->
                EtcUniteConfig.getInstance()
                    .getTaskFactory()
                    .invoke(par, ImageUploadCallback(continuation, par, "imgUploadToChannel", null, paramsMap), null)
                    .onParamsReady(paramsMap)
            }
        specifyImgResult.let {
            // A null result or a blank dataDir (empty or whitespace only) throws instead of
            // saving, so saveUpdateInfo runs only with a non-blank path.
            if (it != null && !it.dataDir.isBlank()) {
                val updateParamsMap = hashMapOf<String, Any>()
                updateParamsMap["roadTransportPath"] = it.dataDir
                saveUpdateInfo(updateParamsMap, "saveRoadTransportPath")
                return it.dataDir
            } else {
                throw Exception("高速图片路径为空")
            }
        }
    }

    /**
     * Optional fields are added only when non-null, so the request leaves out motorTractorType or
     * imageId rather than sending null. The UpdateSuccess value is discarded: the method returns
     * once onData resumes and throws on any callback failure.
     */
    override suspend fun updateOwnerInfo(deviceId: String, vin: String, roadProtocol: Int?, imageId: String?) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["vin"] = vin  //车辆识别码
        paramsMap["deviceId"] = deviceId  //设备编号
        roadProtocol?.let {
            paramsMap["motorTractorType"] = roadProtocol
        }
        imageId?.let {
            paramsMap["imageId"] = imageId
        }
        val par = UpdateLocalInfoApi()
        suspendCoroutine<UpdateSuccess?> { continuation ->
            EtcUniteConfig.getInstance()
                .getTaskFactory()
                .invoke(par, UpdateLocalInfoCallback(continuation, par, "updateLocalInfo", null, paramsMap), null)
                .onParamsReady(paramsMap)
        }
    }

    /**
     * Saves the axle count and optional fields under the action name saveUpdateInfo-pre. The
     * cardNo argument is sent under the "vin" key, while saveUpdateInfo adds the device serial
     * under "cardNo".
     */
    override suspend fun updateCarInfo(cardNo: String, shaft: Int, roadProtocol: Int?, rtPath: String?) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["vin"] = cardNo  //车辆识别码
        paramsMap["axleNum"] = shaft
        roadProtocol?.let {
            paramsMap["motorTractorType"] = roadProtocol
        }
        rtPath?.let {
            paramsMap["storeId"] = rtPath
        }
        saveUpdateInfo(paramsMap, "saveUpdateInfo-pre")
    }

    /**
     * Adds cardNo from the device serial to the caller's own map, replacing any cardNo already
     * there, so the caller's map holds it afterwards. The serial is read before the request is
     * sent, so if that read throws, nothing is sent. In the callback, action appears only in
     * exception messages.
     */
    suspend fun saveUpdateInfo(paramsMap: HashMap<String, Any>, action: String) {
        val obu = getDeviceSerial()
        paramsMap["cardNo"] = obu //卡号
        val saveApi = SaveUpdateInfoApi()
        suspendCoroutine<UpdateSuccess?> { continuation ->
            EtcUniteConfig.getInstance()
                .getTaskFactory()
                .invoke(saveApi, SaveUpdateCallback(continuation, saveApi, action, null, paramsMap), null)
                .onParamsReady(paramsMap)
        }
    }

    /**
     * Adapts ApiCallback callbacks to one continuation. onData is the success path; onBusinessError and
     * onError are failures.
     */
    class CheckVinCallback(
        private val continuation: Continuation<CarTypeInfo?>,
        activity: ApiSettings,
        private val action: String,
        private val caller: Activity?,
        private val params: Map<String, Any>
    ) : ApiCallback {

        /**
         * The code argument is dropped; only the message and the action reach the exception.
         */
        override fun onBusinessError(code: String, message: String) {
            continuation.resumeWithException(Exception("业务异常 : $message ($action)"))
        }

        override fun onData(event: Any?) {
            try {
                // The nullable cast lets a null event resume with null, leaving the caller to
                // decide what that means. An event of any other type fails the cast with
                // ClassCastException and is reported as a data exception instead.
                val result = event as CarTypeInfo?
                continuation.resume(result)
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($action)"))
            }
        }

        override fun onError(errCode: Int, errInfo: String) {
            try {
                // Error infos that contain TIMEOUT-ERROR get a fixed retry message in place of the
                // raw text, and every other error embeds errInfo. errCode appears in neither
                // message.
                if (errInfo.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($action)"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
            }
        }
    }

    /**
     * Handles callbacks the same way as CheckVinCallback but resumes with UpdateSuccess.
     * saveUpdateInfo uses it, and its callers ignore the value.
     */
    class SaveUpdateCallback(
        private val continuation: Continuation<UpdateSuccess?>,
        activity: ApiSettings,
        private val action: String,
        private val caller: Activity?,
        private val params: Map<String, Any>
    ) : ApiCallback {

        override fun onBusinessError(code: String, message: String) {
            continuation.resumeWithException(Exception("业务异常 : $message ($action)"))
        }

        override fun onData(event: Any?) {
            try {
                val result = event as UpdateSuccess?
                continuation.resume(result)
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($action)"))
            }
        }

        override fun onError(errCode: Int, errInfo: String) {
            try {
                if (errInfo.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($action)"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
            }
        }
    }

    /**
     * Follows the same pattern for the image upload. A null result passes through here, and
     * imageIdToChannalPath turns it into an exception.
     */
    class ImageUploadCallback(
        private val continuation: Continuation<UploadChannelResult?>,
        activity: ApiSettings,
        private val action: String,
        private val caller: Activity?,
        private val params: Map<String, Any>
    ) : ApiCallback {

        override fun onBusinessError(code: String, message: String) {
            continuation.resumeWithException(Exception("业务异常 : $message ($action)"))
        }

        override fun onData(event: Any?) {
            try {
                val result = event as UploadChannelResult?
                continuation.resume(result)
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($action)"))
            }
        }

        override fun onError(errCode: Int, errInfo: String) {
            try {
                if (errInfo.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($action)"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
            }
        }
    }

    /**
     * Follows the same pattern for UpdateLocalInfoApi. updateOwnerInfo relies only on whether it
     * resumes normally or with an exception.
     */
    class UpdateLocalInfoCallback(
        private val continuation: Continuation<UpdateSuccess?>,
        activity: ApiSettings,
        private val action: String,
        private val caller: Activity?,
        private val params: Map<String, Any>
    ) : ApiCallback {

        override fun onBusinessError(code: String, message: String) {
            continuation.resumeWithException(Exception("业务异常 : $message ($action)"))
        }

        override fun onData(event: Any?) {
            try {
                val result = event as UpdateSuccess?
                continuation.resume(result)
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($action)"))
            }
        }

        override fun onError(errCode: Int, errInfo: String) {
            try {
                if (errInfo.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($action)"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : $errInfo ($action)"))
            }
        }
    }
}
