/*
 * Runs an OBU (on-board unit) through image upload, card validation, activation, release and
 * several backend queries. It combines values read from one EtcDevice with requests sent through
 * the task factory held by EtcUniteConfig. Each backend call builds a parameter map and hands a
 * task a callback that holds the coroutine continuation. It then suspends until that callback
 * resumes it. Activation and release each have a request step, requestActiveCode or
 * requestReleaseCode, that returns a write command built from device info and a fresh APDU random,
 * and a report step that sends the status read back from the device; any obuWriteReq passed in is
 * changed in place by these methods.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solnorix.etc.channel.BaseObuChannel
import com.solnorix.etc.channel.api.ActivateSuccessApi
import com.solnorix.etc.channel.api.ActiveDetailApi
import com.solnorix.etc.channel.api.CancelVirtualObuApi
import com.solnorix.etc.channel.api.GetActivateDataApi
import com.solnorix.etc.channel.api.GetReleaseDataApi
import com.solnorix.etc.channel.api.ObuDetailApi
import com.solnorix.etc.channel.api.ObuItemApi
import com.solnorix.etc.channel.api.ObuPledgeStatusApi
import com.solnorix.etc.channel.api.ReportCarImageApi
import com.solnorix.etc.channel.api.ValidateWithCardApi
import com.solnorix.etc.channel.api.WriteReleaseDataSuccessApi
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.util.uploadCarImage
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcunite.EtcUniteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.suspendCoroutine

/**
 * Every device read goes through the single etcDevice, which channelHelper also uses, so reads
 * here and in checkObuSysInfo hit the same hardware.
 */
abstract class OpenObuDefault(private val etcDevice: EtcDevice) : ObuChecker,
    ObuIssuer {

    /**
     * Null until uploadImages completes, then the list it was given; uploadImagesWith never sets
     * it.
     */
    private var imageRequests: List<ImageRequest>? = null
    /**
     * checkObuSysInfo delegates here; its effDate, expDate, activeStatus and contractVersion feed
     * every activation and release request below.
     */
    private val channelHelper = CheckObuDefault(etcDevice)

    /**
     * Yields eight-digit strings such as 20240615, which checkDateRange turns into integers so
     * that numeric order matches calendar order.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    /**
     * Returns the device manufacturer; validateWithCard and getObuActiveDetail send it as "mfr".
     */
    fun flush(): String {
        return etcDevice.getManufacturer()
    }

    override suspend fun checkObuSysInfo(): BaseObuChannel {
        return channelHelper.checkObuSysInfo()
    }

    /**
     * Open so subclasses can replace the serial-number read; every "deviceId" value in this class
     * and in uploadImagesWith comes from here.
     */
    open suspend fun getDeviceId(): String {
        return etcDevice.readSerialNumber()
    }

    suspend fun getCardNo(): String {
        return etcDevice.getObuCarInfo()
    }

    suspend fun getObuId(): String {
        return etcDevice.readVersion()
    }

    private suspend fun getObuVersion(): String {
        return etcDevice.getObuVersion()
    }

    private suspend fun getContent(): String {
        return etcDevice.readContent()
    }

    fun getImageRequests(): List<ImageRequest>? {
        return imageRequests
    }

    override suspend fun uploadImages(images: List<ImageRequest>) {
        val params = linkedMapOf<String, Any>()
        params["obuPics"] = Gson().toJson(images)
        val api = ReportCarImageApi()
        // Suspends until the callback resumes the continuation; only after that is imageRequests
        // assigned, so a failed report leaves the previous value.
        suspendCoroutine<Any?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                ReportCarImageCallback(continuation, api, "reportCarImage", null, params),
                null
            ).onParamsReady(params)
        }
        imageRequests = images
    }

    override suspend fun uploadImagesWith(
        images: List<ImageRequest>,
        block: suspend (List<ImageRequest>) -> Unit
    ) {
        //验证
        images.forEach {
            // Every image is checked before any upload starts, so one blank or missing path aborts
            // the whole batch with nothing uploaded; the message names the image by its typeDesc.
            if (it.filePath.isNullOrBlank()) {
                throw Exception("${it.typeDesc}不存在,请重新拍摄")
            }
            val file = File(it.filePath)
            if (!file.exists() or !file.isFile) {
                throw Exception("${it.typeDesc}不存在,请重新拍摄")
            }
        }
        //验证后上传
        images.forEach { image ->
            if (image.storeId.isNullOrBlank()) {
                // Only images without a storeId are uploaded, so a retry after a partial failure
                // sends just the remaining ones; images are updated in place and the same list is
                // passed to block.
                val response = uploadCarImage(image.filePath)
                image.storeId = response.storeId
                image.deviceId = getDeviceId()
            }
        }
        block.invoke(images)
    }

    /**
     * 校验卡是否合法
     */
    suspend fun validateWithCard(obuWriteReq: JsonObject = JsonObject()): Boolean = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO; the caller's obuWriteReq gets obuId and possibly issueVersion
        // added before it is serialized.
        val req = hashMapOf<String, Any>("cardNo" to getCardNo())
        req["deviceId"] = getDeviceId()
        req["obuBizType"] = getObuBizType()
        req["mfr"] = flush()
        obuWriteReq.addProperty("obuId", getObuId())
        // Any failure while reading the "addObuVersion" flag is printed and ignored, and the
        // request then goes out without issueVersion.
        try {
            if (obuWriteReq.has("addObuVersion")) {
                val add = obuWriteReq.get("addObuVersion")
                if (add.asString == "true") {
                    val tempVer = getObuVersion()
                    var realVer = tempVer
                    try {
                        // Treats the device version as decimal and sends it as hex, e.g. "255"
                        // becomes "ff"; a non-numeric value is kept unchanged.
                        realVer = Integer.toHexString(tempVer.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    obuWriteReq.addProperty("issueVersion", realVer)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        req["obuWriteReq"] = obuWriteReq.toString()
        val api = ValidateWithCardApi()
        // The result is whatever Boolean the callback resumes the continuation with.
        suspendCoroutine<Boolean> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                UploadCarImageCallback(continuation, api, "validateWithCard", null, req),
                null
            ).onParamsReady(req)
        }
    }

    @Throws(Exception::class)
    protected suspend fun reportReleaseSuccess(
        obuWriteReq: JsonObject = JsonObject(),
        obu: BaseObuChannel? = null
    ) {
        withContext(Dispatchers.IO) {
            val req = hashMapOf<String, Any>("deviceId" to getDeviceId())
            // Passing an already-read channel avoids a second device read.
            val info = obu ?: checkObuSysInfo()
            // 只有 AppCheckObuDate 为 "false" 时才跳过有效期校验
            var checkDate = true
            try {
                if (obuWriteReq.has("AppCheckObuDate")) {
                    val check = obuWriteReq.get("AppCheckObuDate")
                    // Only the exact string "false" disables the check; a missing key or an
                    // unreadable value keeps it on.
                    if (check.asString == "false") {
                        checkDate = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (checkDate) {
                // With today 20240615, effDate 20240101 and expDate 20340101, this passes; expDate
                // 20240615 fails because the range excludes its end.
                if (!checkDateRange(info.effDate, info.expDate)) {
                    throw Exception("有效期写入失败 effDate:${info.effDate}  expDate:${info.expDate}")
                }
            }
            // These three fields overwrite any entries of the same name that the caller put in
            // obuWriteReq.
            obuWriteReq.addProperty("effDate", info.effDate)
            obuWriteReq.addProperty("expDate", info.expDate)
            obuWriteReq.addProperty("activeStatus", info.activeStatus)
            req["obuWriteReq"] = obuWriteReq.toString()
            val api = WriteReleaseDataSuccessApi()
            val ok = suspendCoroutine<Boolean> { continuation ->
                EtcUniteConfig.getInstance().taskFactory.invoke(
                    api,
                    ReleaseSuccessCallback(continuation, api, "writeReleaseDataSuccess", null, req),
                    null
                ).onParamsReady(req)
            }
            // A false result from the callback becomes an exception, so a normal return always
            // means the backend accepted the report.
            if (!ok) {
                throw Exception("上报发行信息失败")
            }
        }
    }


    @Throws(Exception::class)
    protected suspend fun reportActiveSuccess(
        obuWriteReq: JsonObject = JsonObject(),
        obu: BaseObuChannel? = null
    ) {
        // Unlike reportReleaseSuccess, this runs on the caller's dispatcher and applies no date
        // check.
        val req = hashMapOf<String, Any>("deviceId" to getDeviceId())
        //校验激活状态
        val info = obu ?: checkObuSysInfo()
        // Any status other than "01" stops the report before anything is sent.
        if (info.activeStatus != "01") {
            val msg = "设备未激活，请将obu粘贴在挡风玻璃上后重试" +
                    "\neffDate:${info.effDate}  " +
                    "expDate:${info.expDate}" +
                    " activeStatus:${info.activeStatus}"
            throw Exception(msg)
        }
        obuWriteReq.addProperty("effDate", info.effDate)
        obuWriteReq.addProperty("expDate", info.expDate)
        obuWriteReq.addProperty("activeStatus", info.activeStatus)
        req["obuWriteReq"] = obuWriteReq.toString()
        val api = ActivateSuccessApi()
        val ok = suspendCoroutine<Boolean> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                ActiveSuccessCallback(continuation, api, "activeSuccess", null, req),
                null
            ).onParamsReady(req)
        }
        if (!ok) {
            throw Exception("上报激活信息失败")
        }
    }

    /**
     * Caller entries in req are kept, but "obuWriteReq" and "deviceId" are always overwritten.
     */
    protected suspend fun requestReleaseCode(
        obuWriteReq: JsonObject = JsonObject(),
        req: HashMap<String, Any> = hashMapOf(),
        block: suspend () -> Unit
    ): ObuCmd {
        // Device info and ids are read before block runs, while the random is fetched after it, so
        // block sits between the two device steps.
        val info = checkObuSysInfo()
        val obuId = getObuId()
        val deviceId = getDeviceId()
        block.invoke()
        val apduRandom = etcDevice.getApduRandom(4)
        obuWriteReq.addProperty("random", apduRandom)
        obuWriteReq.addProperty("obuId", obuId)
        obuWriteReq.addProperty("effDate", info.effDate)
        obuWriteReq.addProperty("expDate", info.expDate)
        obuWriteReq.addProperty("activeStatus", info.activeStatus)
        req["obuWriteReq"] = obuWriteReq.toString()
        req["deviceId"] = deviceId
        val api = GetReleaseDataApi()
        // A null command from the callback is turned into an exception, so callers always get a
        // non-null ObuCmd.
        return suspendCoroutine<ObuCmd?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                ObuCmdReturnCallback(continuation, api, "getReleaseData", null, req),
                null
            ).onParamsReady(req)
        } ?: throw Exception("获取发行指令为空")
    }

    /**
     * 1.获取激活公用入参的信息
     * 2.发行获取激活码需要APDU随机数
     * 3.如果 obuId 以 2301 开头 则增加一些附加的入参
     * 4.激活写码前的操作，业务端的扩展方法在这里实现
     * 5.上传参数并获取返回
     * 6.返回写入指令
     */
    protected suspend fun requestActiveCode(
        obuWriteReq: JsonObject = JsonObject(),
        block: suspend () -> Unit
    ): ObuCmd {
        val info = checkObuSysInfo()
        var content = ""
        val obuId = getObuId()
        // content is read only for obuIds with the 2301 prefix, and before block runs.
        if (obuId.startsWith("2301")) {
            content = getContent()
        }
        val deviceId = getDeviceId()
        val cardNo = getCardNo()
        block.invoke()
        var apduRandom = etcDevice.getApduRandom(4)
        val req = hashMapOf<String, Any>()
        // 2301 开头的 OBU：随机数转大写并附带 content
        if (obuId.startsWith("2301")) {
            // Locale.US keeps the uppercasing free of locale-specific case rules.
            apduRandom = apduRandom.uppercase(Locale.US)
            obuWriteReq.addProperty("random", apduRandom)
            obuWriteReq.addProperty("content", content)
        } else {
            obuWriteReq.addProperty("random", apduRandom)
        }
        obuWriteReq.addProperty("obuId", obuId)
        obuWriteReq.addProperty("effDate", info.effDate)
        obuWriteReq.addProperty("expDate", info.expDate)
        obuWriteReq.addProperty("activeStatus", info.activeStatus)
        obuWriteReq.addProperty("contractVersion", info.contractVersion.toString())
        obuWriteReq.addProperty("cardNo", cardNo)
        // cardNo is sent both at the top level and inside the serialized obuWriteReq.
        req["cardNo"] = cardNo
        req["obuWriteReq"] = obuWriteReq.toString()
        req["deviceId"] = deviceId
        val api = GetActivateDataApi()
        return suspendCoroutine<ObuCmd?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                ObuCmdResumeCallback(continuation, api, "getActiveData", null, req),
                null
            ).onParamsReady(req)
        } ?: throw Exception("获取激活指令为空")
    }

    // 当前日期须落在 [effDate, expDate) 内
    private fun checkDateRange(effDateStr: String, expDateStr: String): Boolean {
        // && short-circuits, so toInt is reached only after both strings have parsed as dates.
        val nowDateStr = dateFormat.format(Date())
        val nowDate = nowDateStr.toInt()
        return isDateValid(effDateStr) &&
                isDateValid(expDateStr) &&
                effDateStr.toInt() <= nowDate &&
                nowDate < expDateStr.toInt()
    }

    private fun isDateValid(dateToValidate: String?): Boolean {
        var valid = false
        try {
            // Any parse failure, including a null input, is swallowed and reported as false.
            dateFormat.parse(dateToValidate)
            valid = true
        } catch (e: Exception) {
        }
        return valid
    }

    /**
     * Returns whatever the callback resumes with, null included.
     */
    override suspend fun getObuDetail(): ObuDetail? {
        val req = hashMapOf<String, Any>(
            "deviceId" to getDeviceId(), "cardNo" to getCardNo()
        )
        val api = ObuDetailApi()
        return suspendCoroutine<ObuDetail?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                ObuDetailCallback(continuation, api, "obuDetail", null, req),
                null
            ).onParamsReady(req)
        }
    }

    override suspend fun getObuActiveDetail(): ObuDetail? {
        // Unlike getObuDetail, this also sends the manufacturer as "mfr".
        val req = hashMapOf<String, Any>(
            "mfr" to flush(),
            "deviceId" to getDeviceId(),
            "cardNo" to getCardNo()
        )
        val api = ActiveDetailApi()
        return suspendCoroutine<ObuDetail?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                ObuActiveDetailCallback(continuation, api, "obuActiveDetail", null, req),
                null
            ).onParamsReady(req)
        }
    }

    /**
     * Sends only the card number; the resulting String comes back through the callback and may be
     * null.
     */
    override suspend fun cancelVirtualObu(): String? {
        val req = hashMapOf<String, Any>(
            "cardNo" to getCardNo()
        )
        val api = CancelVirtualObuApi()
        return suspendCoroutine<String?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                CancelObuCallback(continuation, api, "cancelVirtualObu", null, req),
                null
            ).onParamsReady(req)
        }
    }

    override suspend fun getObuItem(): ObuItem? {
        // A linked map keeps "cardNo" ahead of "skipValidate" in insertion order.
        val req = linkedMapOf<String, Any>(
            "cardNo" to getCardNo(),
            "skipValidate" to true
        )
        // This API object is built with an explicit path, unlike the other APIs in this class.
        val api = ObuItemApi("/obu/mobile/getCarInfoByCardNo")
        return suspendCoroutine<ObuItem?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                CarInfoCallback(continuation, api, "getCarInfoByCardNo", null, req),
                null
            ).onParamsReady(req)
        }
    }

    override suspend fun getObuPledgeStatus(): CashPledge? {
        // Keyed only by card number; a null CashPledge from the callback is passed straight back
        // to the caller.
        val req = linkedMapOf<String, Any>(
            "cardNo" to getCardNo()
        )
        val api = ObuPledgeStatusApi()
        return suspendCoroutine<CashPledge?> { continuation ->
            EtcUniteConfig.getInstance().taskFactory.invoke(
                api,
                PledgeStatusCallback(continuation, api, "obuPledgeStatus", null, req),
                null
            ).onParamsReady(req)
        }
    }
}
