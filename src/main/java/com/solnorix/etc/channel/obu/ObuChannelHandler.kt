/*
 * Connects an ETC card device to a remote issuing service. Values read from the device (ids, card
 * number, serial file dates and status) go into request maps, often with a JSON string under
 * "obuWriteReq", and are sent through UniteConfig.instance.taskFactory(...).handleParams(...).
 * Each request sits inside suspendCoroutine, and the callback object given to the task factory
 * turns the reply into the coroutine's result or an Exception, so every step reads like a plain
 * suspend call. requestReleaseCode and requestActiveCode run a caller block before taking a random
 * from the device. writeReleaseData and reportActiveSuccess check the serial file before they
 * report.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solnorix.etc.channel.EsamSysFile
import com.solnorix.etc.channel.bean.ActivePreVerificationReq
import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etc.channel.bean.ActiveSecondConfirmReq
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.request.ActivateSuccessApi
import com.solnorix.etc.channel.request.ActiveDetailApi
import com.solnorix.etc.channel.request.CancelVirtualObuApi
import com.solnorix.etc.channel.request.GetActivateDataApi
import com.solnorix.etc.channel.request.GetReleaseDataApi
import com.solnorix.etc.channel.request.ObuDetailApi
import com.solnorix.etc.channel.request.ObuItemApi
import com.solnorix.etc.channel.request.PledgeStatusApi
import com.solnorix.etc.channel.request.PreVerificationApi
import com.solnorix.etc.channel.request.ReActiveConfirmApi
import com.solnorix.etc.channel.request.UploadObuPicRequest
import com.solnorix.etc.channel.request.ValidateWithCardApi
import com.solnorix.etc.channel.request.WriteReleaseDataSuccessApi
import com.solnorix.etc.channel.util.uploadImage
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.device.getApduRandom
import com.solnorix.etcdevice.util.GsonUtils
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every device read in the class goes through the single etcDevice given here, and SerialNoReader
 * wraps that same device. Subclasses can change two things: the id returned by getDeviceId and the
 * business type returned by getObuBizType. Both reach every request that includes them.
 */
abstract class ObuChannelHandler(private val etcDevice: EtcCardDevice) : SerialNoProvider,
    ObuIssuer {
    /**
     * readSerialNo delegates here on every call. Methods that take an optional serialNo use it
     * only when the caller passes null.
     */
    private val dataSource = SerialNoReader(etcDevice)
    /**
     * The pattern gives an eight-digit date such as "20250615". put2 compares these dates as
     * integers, which orders them correctly because the width is fixed. isParsableDate uses the
     * same instance.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
    /**
     * Written only by uploadImages, and only after the upload call resumes without an exception,
     * so it holds the last list that uploaded successfully. uploadImagesWithProgress never sets
     * it.
     */
    var imageRequests: List<ImageRequest>? = null
        private set

    /**
     * deviceId() and every request builder call this method, so an override changes the "deviceId"
     * sent with all of them.
     */
    open suspend fun getDeviceId(): String = etcDevice.getDeviceId()

    /**
     * The OBU id is whatever the device's getLicenseNo returns. requestActiveCode branches on its
     * "2301" prefix, and several request bodies carry it as "obuId".
     */
    suspend fun getObuId(): String = etcDevice.getLicenseNo()

    /**
     * May return null. Callers put the value into params and JSON unchanged, so a null card number
     * is sent as a null entry rather than being rejected here.
     */
    suspend fun getCardNo(): String? = etcDevice.getCardNo()

    /**
     * validateWithCard reads this value and, when it is a decimal number, converts it to hex
     * before sending it as "issueVersion".
     */
    suspend fun getObuVersion(): String = etcDevice.readCardId()

    /**
     * Despite its name, this returns the device's readCardNo value. requestActiveCode uses it as
     * "content" only for OBU ids starting with "2301".
     */
    suspend fun getRandom() = etcDevice.readCardNo();

    /**
     * Not a suspend call, unlike the other readers. readObuDetail and validateWithCard send its
     * value as "mfr".
     */
    fun getReset() = etcDevice.getMfr()

    /**
     * These three wrappers only forward to the getters, so overriding getDeviceId also changes
     * what deviceId() returns.
     */
    suspend fun cardNo(): String? = getCardNo()

    suspend fun deviceId(): String = getDeviceId()

    suspend fun obuId(): String = getObuId()

    /**
     * 业务类型，更换OBU的处理器返回 "CHANGE"
     */
    open fun getObuBizType(): String? = null

    //读取文件里的序号
    override suspend fun readSerialNo(): EsamSysFile {
        // Has no caching of its own. Each call asks dataSource again, so callers that already hold
        // an EsamSysFile pass it in to avoid a second read.
        return dataSource.readSerialNo()
    }

    //发行
    @Throws(Exception::class)
    protected suspend fun writeReleaseData(
        write: JsonObject = JsonObject(),
        serialNo: EsamSysFile? = null
    ) = withContext(Dispatchers.IO) {
        // The body keeps running on Dispatchers.IO because withContext wraps the whole function,
        // including the device reads and the wait for the server.
        val params = HashMap<String, Any?>()
        params["deviceId"] = getDeviceId()
        // A caller-supplied serial takes priority. Only when it is null is the serial file read
        // from the device.
        val serial = serialNo ?: readSerialNo()

        // The date-window check runs by default. Only a JSON member "AppCheckObuDate" whose string
        // value is exactly "false" turns it off. If reading that member throws, for example
        // because it is not a primitive, the exception is printed and del stays true, so the check
        // still runs.
        var del = true
        try {
            if (write.has("AppCheckObuDate")) {
                val appCheckObuDate = write["AppCheckObuDate"]
                if (appCheckObuDate.asString == "false") {
                    del = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (del) {
            // put2 must accept the serial dates before anything is reported. For example, with
            // effDate "20240101", expDate "20290101" and today "20250615", 20240101 <= 20250615 <
            // 20290101 holds and the report goes ahead. On any failure the exception message
            // carries both dates.
            if (!put2(serial.effDate, serial.expDate)) {
                throw Exception("有效期写入失败 effDate:${serial.effDate}  expDate:${serial.expDate}")
            }
        }

        // Gson's addProperty replaces a member with the same name. These values therefore override
        // any "effDate", "expDate" or "activeStatus" the caller put in write, and the caller's
        // JsonObject is changed in place.
        write.addProperty("effDate", serial.effDate)
        write.addProperty("expDate", serial.expDate)
        write.addProperty("activeStatus", serial.activeStatus)

        // Serialized only after the serial fields are added, so the string sent holds the final
        // values.
        params["obuWriteReq"] = write.toString()
        val api = WriteReleaseDataSuccessApi()
        // The coroutine stays suspended until NestedBooleanVerificationCallback resumes it. A true
        // or false reply comes back as the value, while network errors, business errors and
        // non-Boolean data come back as an exception thrown here.
        val success = suspendCoroutine<Boolean> {
            UniteConfig.instance.taskFactory(
                api,
                object : NestedBooleanVerificationCallback(
                    it,
                    api,
                    "writeReleaseDataSuccess", false, null, params
                ) {},
                null
            ).handleParams(params)
        }
        // A false reply counts as a failed report, just like an error, so callers see a single
        // exception type for both.
        if (!success) {
            throw Exception("上报发行信息失败")
        }
    }

    //激活成功后上报服务器
    @Throws(Exception::class)
    protected suspend fun reportActiveSuccess(
        write: JsonObject = JsonObject(),
        serialNo: EsamSysFile? = null
    ) {
        // Unlike writeReleaseData, this function does not switch to Dispatchers.IO, so it runs on
        // the caller's dispatcher. The OBU id is read before the device id and the serial file.
        val params = HashMap<String, Any?>()
        val obuId = getObuId()
        params["deviceId"] = getDeviceId()
        val serial = serialNo ?: readSerialNo()
        // Reporting is allowed only when activeStatus is exactly "01". Any other value, including
        // an empty one, throws before any request is sent, and the message lists the dates and the
        // status that were read.
        if (serial.activeStatus != "01") {
            throw Exception(
                "设备未激活，请将obu粘贴在挡风玻璃上后重试\neffDate:${serial.effDate}  expDate:${serial.expDate} activeStatus:${serial.activeStatus}"
            )
        }
        write.addProperty("effDate", serial.effDate)
        write.addProperty("expDate", serial.expDate)
        write.addProperty("activeStatus", serial.activeStatus)
        // "status" is "0" both inside the JSON body and as a top-level parameter. "code" "00" goes
        // only into the body.
        write.addProperty("status", "0")
        write.addProperty("obuId", obuId)
        write.addProperty("code", "00")
        params["status"] = "0"

        params["obuWriteReq"] = write.toString()
        // BooleanVerificationCallback rejects null data as a data error, so success is always a
        // real Boolean, and false is turned into an exception below.
        val api = ActivateSuccessApi()
        val success = suspendCoroutine<Boolean> {
            UniteConfig.instance.taskFactory(
                api,
                object : BooleanVerificationCallback(
                    it,
                    api,
                    "activeSuccess",
                    false,
                    null,
                    params
                ) {},
                null
            ).handleParams(params)
        }
        if (!success) {
            throw Exception("上报激活信息失败")
        }
    }

    //请求服务器後獲取發行指令cmd
    protected suspend fun requestReleaseCode(
        write: JsonObject = JsonObject(),
        paramsOther: HashMap<String, Any?> = HashMap(),
        block: suspend () -> Unit
    ): ObuCmd {
        // The serial file, OBU id and device id are all read before block runs. Device work done
        // inside block therefore cannot change the values sent here.
        val serial = readSerialNo()
        val obuId = getObuId()
        val deviceId = getDeviceId()
        // block runs after the serial, obuId and deviceId reads and before the random is
        // requested, so any device work it does comes before the random used in the request.
        block()
        // The random is taken last, after block, and added beside the OBU id and the serial fields
        // that were read earlier.
        write.addProperty("random", getApduRandom(etcDevice, 4))
        write.addProperty("obuId", obuId)
        write.addProperty("effDate", serial.effDate)
        write.addProperty("expDate", serial.expDate)
        write.addProperty("activeStatus", serial.activeStatus)
        // paramsOther belongs to the caller and is changed in place. "obuWriteReq" and "deviceId"
        // overwrite any entries the caller put under those keys.
        paramsOther["obuWriteReq"] = write.toString()
        paramsOther["deviceId"] = deviceId

        val api = GetReleaseDataApi()
        // ObuCmdCallback may hand back null. That case is turned into the "empty release command"
        // exception on return instead of reaching the caller as null.
        val obuCmd = suspendCoroutine<ObuCmd?> {
            UniteConfig.instance.taskFactory(
                api,
                object : ObuCmdCallback(
                    it,
                    api,
                    "getReleaseData",
                    false,
                    null,
                    paramsOther
                ) {},
                null
            ).handleParams(paramsOther)
        }
        // A non-null ObuCmd is the only successful result. An empty reply and a failed request
        // both end as exceptions.
        return obuCmd ?: throw Exception("获取发行指令为空")
    }

    protected suspend fun requestActiveCode(
        write: JsonObject = JsonObject(),
        block: suspend () -> Unit
    ): ObuCmd {
        // Reads happen in this order: serial file, OBU id, an optional extra read for "2301" ids,
        // device id, card number, then block, and last the random. As in requestReleaseCode, block
        // runs after every device read except the random.
        val serial = readSerialNo()

        // Stays empty for any OBU id that does not start with "2301". It is added as "content"
        // only on the "2301" branch, so other ids send no "content" member.
        var cardNo = ""
        val obuId = getObuId()

        if (obuId.startsWith("2301")) {
            cardNo = getRandom();
        }

        val deviceId = getDeviceId()
        val cardNo2 = getCardNo()
        block()
        // One random feeds both "random" and "rand". The two can differ only in letter case.
        val random = getApduRandom(etcDevice, 4)

        val params = HashMap<String, Any?>()
        // For "2301" ids, "random" gets the upper-cased random while "rand" keeps the original
        // text. For example, "a1b2c3d4" is sent as "A1B2C3D4" under "random" and as "a1b2c3d4"
        // under "rand". Locale.US keeps the case change the same whatever the device language.
        if (obuId.startsWith("2301")) {
            val random2 = random.uppercase(Locale.US)
            write.addProperty("random", random2)//随机数
            write.addProperty("content", cardNo) // 卡片编号
        } else {
            write.addProperty("random", random)
        }

        write.addProperty("rand", random)//分派随机数
        write.addProperty("obuId", obuId)
        write.addProperty("effDate", serial.effDate)
        write.addProperty("expDate", serial.expDate)
        write.addProperty("activeStatus", serial.activeStatus)
        // The serial file's self value is sent as text under "contractVersion". No other method in
        // this class sends it.
        write.addProperty("contractVersion", serial.self.toString())

        // The same card number goes both into the JSON body and as a top-level parameter. When it
        // is null, addProperty stores a JSON null member.
        write.addProperty("cardNo", cardNo2)
        params["cardNo"] = cardNo2
        params["obuWriteReq"] = write.toString()
        params["deviceId"] = deviceId
        val api = GetActivateDataApi()
        // ObuCmdVerificationCallback resumes with null when the data is null. That case becomes
        // the "empty activation command" exception below.
        val obuCmd = suspendCoroutine<ObuCmd?> {
            UniteConfig.instance.taskFactory(
                api,
                object : ObuCmdVerificationCallback(
                    it,
                    api,
                    "getActiveData",
                    false,
                    null,
                    params
                ) {},
                null
            ).handleParams(params)
        }
        return obuCmd ?: throw Exception("获取激活指令为空")
    }

    //读取obu 状态
    override suspend fun readObuDetailStatus(
    ): ObuDetail {
        // Sends only the device id and the card number. Unlike readObuDetail, it adds no "mfr".
        // The result is whatever ObuDetailFallbackCallback resumes with.
        val params = HashMap<String, Any?>()
        params["deviceId"] = getDeviceId()
        params["cardNo"] = getCardNo()
        val api = ObuDetailApi()
        return suspendCoroutine {
            UniteConfig.instance.taskFactory(
                api,
                object : ObuDetailFallbackCallback(
                    it,
                    api,
                    "obuDetail",
                    false,
                    null,
                    params
                ) {},
                null
            ).handleParams(params)
        }
    }

    //读取obu 激活详情
    override suspend fun readObuDetail(
    ): ObuDetail {
        val params = HashMap<String, Any?>()
        // "mfr" comes first in the map. It is the only non-suspend value read here.
        params["mfr"] = getReset()
        params["deviceId"] = getDeviceId()
        params["cardNo"] = getCardNo()
        val api = ActiveDetailApi()
        return suspendCoroutine {
            UniteConfig.instance.taskFactory(
                api,
                object : ObuDetailCallback(
                    it,
                    api,
                    "obuActiveDetail",
                    false,
                    null,
                    params
                ) {},
                null
            ).handleParams(params)
        }
    }

    //取消obu 虚拟标签
    override suspend fun readSysInfo(
    ): String {
        // Posts only the card number to CancelVirtualObuApi, using the description
        // "cancelVirtualObu". The returned String is whatever StringCallback produces from the
        // reply.
        val params = HashMap<String, Any?>()
        params["cardNo"] = getCardNo()
        val api = CancelVirtualObuApi()
        return suspendCoroutine {
            UniteConfig.instance.taskFactory(
                api,
                object : StringCallback(
                    it,
                    api,
                    "cancelVirtualObu",
                    false,
                    null,
                    params
                ) {},
                null
            ).handleParams(params)
        }
    }

    //根据卡号读取车辆信息
    override suspend fun readObuItem(
    ): ObuItem {
        // The LinkedHashMap keeps insertion order, so "cardNo" comes before "skipValidate" when
        // the map is iterated.
        val params = LinkedHashMap<String, Any?>()
        val action = "/obu/mobile/getCarInfoByCardNo"
        val cardNo = getCardNo()
        params["cardNo"] = cardNo
        // Sent as a Boolean, not as the string "true".
        params["skipValidate"] = true
        // The endpoint path is passed straight to ObuItemApi. The description includes the card
        // number, so error messages show which card was queried.
        val api = ObuItemApi(action)
        return suspendCoroutine {
            UniteConfig.instance.taskFactory(
                api,
                object : ObuItemCallback(
                    it,
                    api,
                    "getCarInfoByCardNo(cardNo=$cardNo)", false, null, params
                ) {},
                null
            ).handleParams(params)
        }
    }

    //读取押金信息
    override suspend fun readCashPledge(
    ): CashPledge {
        // Only the card number is sent. CashPledgeCallback turns the reply into the returned
        // CashPledge.
        val params = LinkedHashMap<String, Any?>()
        params["cardNo"] = getCardNo()
        val api = PledgeStatusApi()
        return suspendCoroutine {
            UniteConfig.instance.taskFactory(
                api,
                object : CashPledgeCallback(
                    it,
                    api,
                    "obuPledgeStatus", false, null, params
                ) {},
                null
            ).handleParams(params)
        }
    }

    override suspend fun uploadImages(images: List<ImageRequest>) {
        // The whole list is serialized by Gson into one JSON array string under "obuPics". Nothing
        // is uploaded file by file here, and the images are not checked against the disk first.
        var temporary = LinkedHashMap<String, Any?>()
        var body: String = Gson().toJson(images)
        temporary["obuPics"] = body
        val api = UploadObuPicRequest()
        // UnitVerificationCallback accepts only null or Unit data. Any other reply ends in an
        // exception, and in that case imageRequests is left unchanged.
        suspendCoroutine<Unit> {
            UniteConfig.instance.taskFactory(
                api,
                object : UnitVerificationCallback(
                    it,
                    api,
                    "reportCarImage",
                    false,
                    null,
                    temporary
                ) {},
                null
            ).handleParams(temporary)
        }
        // Set only after the request has resumed normally. On an exception this line is skipped
        // and the earlier list remains.
        imageRequests = images
    }

    override suspend fun uploadImagesWithProgress(
        images: List<ImageRequest>,
        progress: suspend (images: List<ImageRequest>) -> Unit
    ) {

        // Every image is checked before any upload starts. One missing, blank or non-regular file
        // throws at once, and no upload is made.
        images.forEach {
            if (it.filePath.isNullOrBlank()) {
                throw Exception("${it.typeDesc}不存在,请重新拍摄")
            }
            val file = File(it.filePath)
            if (it.filePath.isNullOrBlank() || !file.exists() || !file.isFile) {
                throw Exception("${it.typeDesc}不存在,请重新拍摄")
            }
        }

        // Only images without a storeId are uploaded. Each one is changed in place: its storeId
        // comes from the upload result and it gets this handler's device id. Images that already
        // carry a storeId are skipped, so calling again after a partial failure does not re-upload
        // them.
        images.forEach {
            if (it.storeId.isNullOrBlank()) {
                val imageResult = uploadImage(it.filePath)
                it.storeId = imageResult.storeId
                it.deviceId = getDeviceId()
            }
        }
        // Called once, with the whole list, after the upload loop finishes, not once per image. It
        // is not reached if an upload or getDeviceId throws.
        progress(images)
    }

    /**
     * Builds an ActiveSecondConfirmReq from the car number, the OBU id, "0" and 0. It is
     * serialized with GsonUtils under "reActiveConfirm" and posted to ReActiveConfirmApi. The
     * returned String is whatever StringCallback2 produces.
     */
    override suspend fun getCarInfo(carNo: String): String {
        val params = LinkedHashMap<String, Any?>()
        val deviceId = getDeviceId()
        params["deviceId"] = deviceId
        var obuId = getObuId()
        val secondConfirm = ActiveSecondConfirmReq(
            carNo,
            obuId,
            "0",
            0
        )
        params["reActiveConfirm"] = GsonUtils.toJson(secondConfirm)

        val api = ReActiveConfirmApi()
        return suspendCoroutine {
            UniteConfig.instance.taskFactory(
                api,
                object : StringCallback2(
                    it,
                    api,
                    "re-active/confirm(deviceId=${deviceId})", false, null, params
                ) {},
                null
            )
                .handleParams(params)
        }
    }

    //重新激活预校验
    override suspend fun preVerify(carNo: String): ActivePreVerificationRsp {
        // Follows the same path as getCarInfo, but the request object has no fourth argument and
        // goes under "reActivePreVerification". A null reply from ActivePreVerificationCallback is
        // turned into an exception on return.
        val params = LinkedHashMap<String, Any?>()
        val deviceId = getDeviceId()
        params["deviceId"] = deviceId
        var obuId = getObuId()
        val secondConfirm = ActivePreVerificationReq(
            carNo,
            obuId,
            "0"
        )
        params["reActivePreVerification"] = GsonUtils.toJson(secondConfirm)

        val api = PreVerificationApi()
        var result = suspendCoroutine<ActivePreVerificationRsp?> {
            UniteConfig.instance.taskFactory(
                api,
                object : ActivePreVerificationCallback(
                    it,
                    api,
                    "re-active/pre-verification(deviceId=${deviceId})", false, null, params
                ) {},
                null
            )
                .handleParams(params)
        }
        return result ?: throw Exception("获取激活预校验结果为空")
    }

    /**
     * Runs on Dispatchers.IO. The Boolean result of the request becomes the value of withContext,
     * and so the function's return value.
     */
    suspend fun validateWithCard(
        json: JsonObject = JsonObject(),
        creditChannel: String? = null
    ) = withContext(Dispatchers.IO) {
        val params = HashMap<String, Any?>()
        params["cardNo"] = getCardNo()
        params["deviceId"] = getDeviceId()
        params["obuBizType"] = getObuBizType()
        params["mfr"] = getReset()
        // "creditChannel" is added only when it is non-null and non-empty. Otherwise the key is
        // left out completely rather than sent empty.
        if (creditChannel.isNullOrEmpty().not()) {
            params["creditChannel"] = creditChannel
        }

        // Changes the caller's JsonObject. Any "obuId" the caller set is replaced with the value
        // read from the device.
        json.addProperty("obuId", getObuId())

        // "issueVersion" is added only when "addObuVersion" reads as the string "true". A missing
        // key, any other value, or a non-primitive member (whose read throws and is printed)
        // leaves it out.
        if (json.has("addObuVersion")) {
            try {
                var hasAppCheckObuVersion = json["addObuVersion"]
                if (hasAppCheckObuVersion.asString == "true") {
                    var version = getObuVersion()
                    try {
                        // The value is read as decimal and rewritten as lowercase hex with no
                        // padding. For example, "20" becomes "14" and "255" becomes "ff". If the
                        // text is not a decimal int, such as "1A", parseInt throws, the exception
                        // is printed, and the raw text is sent unchanged.
                        version = Integer.toHexString(Integer.parseInt(version))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    json.addProperty("issueVersion", version)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        params["obuWriteReq"] = json.toString()
        val api = ValidateWithCardApi()
        return@withContext suspendCoroutine<Boolean> {
            UniteConfig.instance.taskFactory(
                api,
                object : BooleanCallback(
                    it, api,
                    "validateWithCard", false, null, params
                ) {},
                null
            ).handleParams(params)
        }

    }

    /**
     * Returns true when parse completes without throwing and false on any exception. It does not
     * compare the result with anything.
     */
    private fun isParsableDate(dateStr: String) = try {
        simpleDateFormat.parse(dateStr)
        true
    } catch (e: Exception) {
        false
    }

    //获取当前时间, 是否处于生效时间和失效时间之间
    private fun put2(effDate: String, expDate: String): Boolean {
        // effDate counts as inside the window and expDate does not. For example, with effDate
        // "20250101", expDate "20250615" and today "20250615", now < end fails and the result is
        // false. The && stops before toInt when either string fails to parse.
        val start = effDate
        val end = expDate
        // "Now" is the device clock's current date formatted as yyyyMMdd, turned into an integer
        // such as 20250615 so that it can be compared with the two dates.
        val formatNow = simpleDateFormat.format(Date())
        val now = formatNow.toInt()
        return isParsableDate(start) && isParsableDate(end) && start.toInt() <= now && now < end.toInt()
    }

    
    /**
     * 单元验证ChannelCallback实现
     *
     * 该类用于处理返回值为Unit的异步回调
     */
    open class UnitVerificationCallback(
        private val continuation: Continuation<Unit>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity?,
        private val params: Map<String, Any?>
    ) : ChannelCallback {
        
        /**
         * The code argument is ignored; only msg is examined. A msg containing "TIMEOUT-ERROR"
         * becomes a fixed delay message, and any other msg is passed through. Every branch resumes
         * with an exception that carries the request description, so the suspended caller throws
         * it.
         */
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        /**
         * Code "24171001" always gets the message with "_24171001" appended, whatever showRaw is.
         * For other codes, showRaw decides between the bare msg and msg prefixed and tagged with
         * the description. Every construction in this class passes showRaw as false.
         */
        override fun onBusinessError(code: String, msg: String) {
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        /**
         * Exactly one of onError, onBusinessError or onData should reach this continuation. A Kotlin
         * continuation may be resumed only once, and a second resume throws IllegalStateException.
         */
        override fun onData(data: Any?) {
            try {
                // A value of any type other than Unit fails the cast and is reported as a data
                // error. Null data resumes the caller with Unit.
                val unitData = data as Unit?
                continuation.resume(unitData ?: Unit)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    }
    /**
     * OBU指令验证ChannelCallback实现
     *
     * 该类用于处理返回值为ObuCmd的异步回调
     */
    open class ObuCmdVerificationCallback(
        private val continuation: Continuation<ObuCmd?>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity?,
        private val params: Map<String, Any?>
    ) : ChannelCallback {
        
        /**
         * Network errors follow the same mapping as UnitVerificationCallback.onError: a fixed
         * message for "TIMEOUT-ERROR" and the raw msg otherwise, each tagged with the description.
         */
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        override fun onBusinessError(code: String, msg: String) {
            // The error mapping is the same as in UnitVerificationCallback.onBusinessError. Only "24171001"
            // carries the code suffix, and showRaw applies to the other codes.
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // A nullable cast, so null data passes through and resumes the caller with null.
                // requestActiveCode turns that into its own exception. Data of any other type
                // fails the cast, and the ClassCastException is caught below.
                val obuCmdData = data as ObuCmd?
                continuation.resume(obuCmdData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    }
    
    /**
     * Boolean验证ChannelCallback实现
     *
     * 该类用于处理返回值为Boolean的异步回调
     */
    open class BooleanVerificationCallback(
        private val continuation: Continuation<Boolean>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity?,
        private val params: Map<String, Any?>
    ) : ChannelCallback {
        
        /**
         * Uses the same timeout-or-raw network mapping as the other callbacks. reportActiveSuccess
         * receives the result as an exception thrown from its suspendCoroutine.
         */
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        override fun onBusinessError(code: String, msg: String) {
            // The error mapping is the same as in UnitVerificationCallback.onBusinessError. Only "24171001"
            // carries the code suffix, and showRaw applies to the other codes.
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // The continuation is typed Continuation<Boolean>, so it cannot take null. This
                // non-null cast makes null data, and any non-Boolean value, fail and end as the
                // data error below instead of reaching resume.
                val booleanData = data as Boolean
                continuation.resume(booleanData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    
    }
    
    /**
     * 激活预校验ChannelCallback实现
     *
     * 该类用于处理返回值为ActivePreVerificationRsp的异步回调
     */
    open class ActivePreVerificationCallback(
        private val continuation: Continuation<ActivePreVerificationRsp?>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity?,
        private val params: Map<String, Any?>
    ) : ChannelCallback {
        
        /**
         * Uses the same network error mapping as the other callbacks in this class. preVerify gets
         * the exception from its suspendCoroutine call.
         */
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        /**
         * Uses the same code handling as the other callbacks. "24171001" is tagged with its code,
         * and showRaw, false in preVerify, decides the format for every other code.
         */
        override fun onBusinessError(code: String, msg: String) {
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // Null data resumes the caller with null, and preVerify then throws its "empty
                // pre-verification result" exception. Only data of a different type fails the cast
                // here.
                val activeData = data as ActivePreVerificationRsp?
                continuation.resume(activeData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    
    }
    
    /**
     * 嵌套Boolean验证ChannelCallback实现
     *
     * 该类用于处理返回值为Boolean的异步回调
     */
    open class NestedBooleanVerificationCallback(
        private val continuation: Continuation<Boolean>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity?,
        private val params: Map<String, Any?>
    ) : ChannelCallback {
        
        /**
         * Handles network errors for writeReleaseData. A timeout message and any other message
         * both end as an exception tagged with "writeReleaseDataSuccess".
         */
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        /**
         * Uses the same business error mapping as the other callbacks. The description shown for
         * writeReleaseData is "writeReleaseDataSuccess".
         */
        override fun onBusinessError(code: String, msg: String) {
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // This uses the same non-null rule as BooleanVerificationCallback. Both null and
                // non-Boolean data are reported as a data error, because Continuation<Boolean> cannot
                // be resumed with null.
                val booleanData = data as Boolean
                continuation.resume(booleanData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    
    }
}
