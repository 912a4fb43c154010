/*
 * Carries out an OBU replacement for a cancel order on the connected card device. The card is
 * first validated against the order. Then a fixed chain of remote tasks runs: check status,
 * request the free change, obuCheck write, optional writeSys/writeCar commands, confirm, and write
 * release data. Each task's callback API is turned into a suspending call with suspendCoroutine
 * and a matching ObuSwitch*Callback. proListNo is shared state set by writeObuInfo and read by
 * writeObuCommand and confirmFreeChange, so those two must run after it. Any null reply or
 * callback error becomes a thrown exception that stops the remaining steps.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.bean.CheckChangeInfo
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.bean.SwitchWriteObuInfo
import com.solnorix.etc.channel.request.CheckChangeObuStatusRequest
import com.solnorix.etc.channel.request.ObuFreeChangeConfirmRequest
import com.solnorix.etc.channel.request.ObuFreeChangeRequest
import com.solnorix.etc.channel.request.WriteObuInfoRequest
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcunite.UniteConfig
import kotlin.coroutines.suspendCoroutine

/**
 * getCardNo, getDeviceId, validateWithCard and writeReleaseData are called unqualified here, so
 * they come from the supertypes.
 */
class ChangXingObuSwitcher(etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice), ObuSwitch {

    companion object {
        private const val TAG = "SwitchObuChangXing"
    }

    /**
     * Kept so the private steps can talk to the card: they fetch randoms, select directories and
     * transmit returned commands.
     */
    private val device = etcDevice

    // write-obu-info 返回的 proListNo，供后续写指令和确认请求使用
    private var proListNo: String? = null

    /**
     * Validation gets cancelOrderId plus addObuVersion "true". When it returns false, no network
     * step runs and the exception names the card number and device id.
     */
    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        val params1 = JsonObject()
        params1.addProperty("cancelOrderId", cancelOrderId)
        params1.addProperty("addObuVersion", "true")
        if (validateWithCard(params1)) doSwitch(item) else throw Exception(
            "不支持Obu发行\ncardNo:${getCardNo()} " + "\ndeviceId${getDeviceId()}"
        )
    }

    /**
     * Steps run strictly in sequence, and an exception from any step leaves every later step
     * unrun. Nothing here undoes a step that already succeeded.
     */
    private suspend fun doSwitch(item: ObuSwitchItem) {
        // 0. check obu
        val checkChangeInfo = checkChangeCard(item)
        // The flag is compared as the string "true". Any other value, including null, lets the
        // switch continue.
        if (checkChangeInfo.changeObuSuccess == "true") {
            throw Exception("ETC卡obu更换订单已完成obu发行cancelOrderId=${item.cancelOrderId}")
        }

        // 1. obu免费换业务申请
        val newObuNo = requestFreeChange(item)

        // 2. 写 obuInfo
        val isIssueInfo = writeObuInfo(item, "obuCheck", newObuNo)

        // writeSys、writeCar 指令只在 obuCheck 返回 isIssue = 0 时执行
        if (isIssueInfo == 0) {
            // writeSys is sent before writeCar. If isIssue is 1 or null, both are skipped and the
            // flow goes straight to confirm.
            writeObuCommand(item, "writeSys", newObuNo)
            writeObuCommand(item, "writeCar", newObuNo)
        }

        // 3. 确认免费换
        confirmFreeChange(item, newObuNo)

        // 4. 写入发行数据
        this.writeReleaseData()
    }


    /**
     * 检查更换卡obu状态
     * */
    private suspend fun checkChangeCard(item: ObuSwitchItem): CheckChangeInfo {
        val requestBody: HashMap<String, String> = HashMap()
        // In every request the device id, not the newObuNo parameter, is what is sent under the
        // "newObuNo" key.
        val newObuTagId: String = getDeviceId()
        requestBody["cancelOrderId"] = item.cancelOrderId
        requestBody["newObuNo"] = newObuTagId
        val task = CheckChangeObuStatusRequest()
        // The coroutine stays suspended until the callback resumes it. onData supplies the value,
        // and onError or onBusinessError resume with an exception that is thrown from this line.
        val response = suspendCoroutine<CheckChangeInfo?> { continuation ->
            val callback = ObuSwitchCheckCallback(
                continuation = continuation,
                config = task,
                tag = "ETC卡obu更换check-change-card-obu-status",
                params = requestBody,
                reportError = false
            )
            val factory = UniteConfig.getInstance().taskFactory
            // The factory pairs the task with the callback. The request body is then handed over
            // through handleParams, which starts the call that later resumes the continuation.
            factory.invoke(task, callback, null).handleParams(requestBody)
        }
        if (response != null) {
            return response
        } else {
            // A null result from onData reaches this branch, so an empty reply fails the whole
            // switch.
            throw Exception("ETC卡obu更换check-change-card-obu-status返回为空")
        }
    }

    /**
     * obu更换接口 申请换obu
     * */
    private suspend fun requestFreeChange(item: ObuSwitchItem): String {
        val requestBody: HashMap<String, String> = HashMap()
        val newObuTagId: String = getDeviceId()
        requestBody["cancelOrderId"] = item.cancelOrderId
        requestBody["newObuNo"] = newObuTagId
        val task = ObuFreeChangeRequest()
        val response = suspendCoroutine<String?> { continuation ->
            val callback = ObuSwitchRequestCallback(
                continuation = continuation,
                config = task,
                tag = "obu更换obu-free-change-request",
                params = requestBody,
                reportError = false
            )
            val factory = UniteConfig.getInstance().taskFactory
            factory.invoke(task, callback, null).handleParams(requestBody)
        }
        if (response != null) {
            // The returned string becomes newObuNo, which is passed on to the later steps.
            return response
        } else {
            throw Exception("ETC卡obu更换obu-free-change-request返回为空")
        }
    }

    /**
     * 写 OBU 信息并记录 proListNo
     *
     * @param item     更换订单
     * @param type     写入类型
     * @param newObuNo 新 obu 号
     * @return 返回的 isIssue
     */
    private suspend fun writeObuInfo(
        item: ObuSwitchItem,
        type: String,
        newObuNo: String
    ): Int? {
        val requestBody: HashMap<String, String> = HashMap()
        val newObuTagId: String = getDeviceId()
        // A 4-byte random is fetched from the device. The same value is sent under both "rand" and
        // "random".
        val randomNum2: String = device.getApduRandom(4)
        requestBody["cancelOrderId"] = item.cancelOrderId
        requestBody["newObuNo"] = newObuTagId
        requestBody["rand"] = randomNum2
        requestBody["type"] = type
        // A fixed channel code is sent the same way in writeObuCommand.
        requestBody["channel"] = "9901"
        requestBody["random"] = randomNum2
        val task = WriteObuInfoRequest()
        val response = suspendCoroutine<SwitchWriteObuInfo?> { continuation ->
            val callback = ObuSwitchWriteCallback(
                continuation = continuation,
                config = task,
                tag = "write-obu-info",
                params = requestBody,
                reportError = false
            )
            val factory = UniteConfig.getInstance().taskFactory
            factory.invoke(task, callback, null).handleParams(requestBody)
        }
        if (response != null) {
            // proListNo is overwritten on every successful call. If the reply carries null, later
            // requests send an empty string in its place.
            proListNo = response.proListNo
            // The result can be null, and doSwitch treats null like any non-zero value.
            return response.isIssue
        } else {
            throw Exception("ETC卡obu更换write-obu-info返回为空")
        }
    }

    private suspend fun writeObuCommand(
        item: ObuSwitchItem,
        type: String,
        newObuNo: String
    ) {
        val requestBody: HashMap<String, String> = HashMap()
        val newObuTagId: String = getDeviceId()
        // 写指令前先按 type 选择目录
        if (type == "writeCar") {
            // The directory is selected before the random is fetched, so the random is taken after
            // selection. "writeCar" goes to EF2EF01, and every other type, such as writeSys, goes
            // to the root directory.
            device.apduIntoEF2EF01(true)
        } else {
            device.apduIntoRootDir(true)
        }
        val randomNum2: String = device.getApduRandom(4)
        requestBody["cancelOrderId"] = item.cancelOrderId
        requestBody["newObuNo"] = newObuTagId
        requestBody["rand"] = randomNum2
        requestBody["type"] = type
        requestBody["channel"] = "9901"
        requestBody["random"] = randomNum2
        // This relies on writeObuInfo having run first. Otherwise an empty string is sent.
        requestBody["proListNo"] = proListNo ?: ""
        val task = WriteObuInfoRequest()
        val response = suspendCoroutine<SwitchWriteObuInfo?> { continuation ->
            val callback = ObuSwitchWriteInfoCallback(
                continuation = continuation,
                config = task,
                tag = "write-obu-info",
                params = requestBody,
                reportError = false
            )
            val factory = UniteConfig.getInstance().taskFactory
            factory.invoke(task, callback, null).handleParams(requestBody)
        }
        if (response != null) {
            // Only a command longer than 8 characters is transmitted to the device. For example,
            // an 8-character reply throws instead.
            if (response.command.length > 8) {
                val rspApdus: String = response.command
                device.transmitSecure(response.command)
            } else {
                throw Exception("ETC卡obu更换write-obu-info返回指令异常issueInfo:${response.command} lenth:${response.length}")
            }
        } else {
            throw Exception("ETC卡obu更换write-obu-info返回为空")
        }
    }

    /**
     * 确认免费换
     */
    private suspend fun confirmFreeChange(
        item: ObuSwitchItem,
        newObuNo: String
    ) {
        val requestBody: HashMap<String, String> = HashMap()
        val newObuTagId: String = getDeviceId()
        requestBody["cancelOrderId"] = item.cancelOrderId
        requestBody["newObuNo"] = newObuTagId
        requestBody["proListNo"] = proListNo ?: ""
        val task = ObuFreeChangeConfirmRequest()
        // No value from the reply is used. The step succeeds when the callback resumes normally,
        // and a network or business error is thrown here.
        val response = suspendCoroutine<Unit?> { continuation ->
            val callback = ObuSwitchConfirmCallback(
                continuation = continuation,
                config = task,
                tag = "ETC卡obu更换obu-free-change-confirm",
                params = requestBody,
                reportError = false,
            )
            val factory = UniteConfig.getInstance().taskFactory
            factory.invoke(task, callback, null).handleParams(requestBody)
        }
    }

    /**
     * Identifies this switcher's business type as the literal "CHANGE".
     */
    override fun getObuBizType(): String {
        return "CHANGE"
    }
}
