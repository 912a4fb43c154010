/*
 * Carries out an OBU change for a card order by calling backend steps through UniteConfig's task
 * factory and sending returned commands to the card device. switchObu checks the card, then
 * changeObu runs a fixed sequence: status check, free-change request, an obuCheck write, the
 * writeSys, writeCar and obuComplete writes unless the obuCheck response reports writeComplete,
 * then the confirm and writeReleaseData. Each backend step suspends in suspendCoroutine until its
 * callback resumes it, so failures surface as thrown exceptions. proListNo is the state shared
 * between steps.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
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

class ObuSwitchChange(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice), ObuSwitch {
    /**
     * Set from the obuCheck response in writeObuInfo, then sent by the later writes and the
     * confirm. Until set it is null and goes out as an empty string.
     */
    private var proListNo: String? = null

    /**
     * The cancelOrderId argument only feeds validation, and every later step reads
     * item.cancelOrderId. A false result from validateWithCard throws with the card number and
     * device id.
     */
    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        val param = JsonObject().apply {
            addProperty("cancelOrderId", cancelOrderId)
            addProperty("addObuVersion", "true")
        }
        val channel = item.channel
        validateWithCard(param, channel).let {
            if (!it) {
                throw Exception("不支持Obu发行\ncardNo:${cardNo()} \ndeviceId${deviceId()}")
            }
        }
        changeObu(item)
    }

    private suspend fun changeObu(item: ObuSwitchItem) {
        val info = queryCheckChange(item)
        // Only the exact string "true" counts as already finished. Any other value, including
        // null, lets the change continue.
        if (info.changeObuSuccess == "true") {
            throw Exception ("ETC卡obu更换订单已完成obu发行cancelOrderId=${item.cancelOrderId}")
        }
        val newObuNo = requestFreeChange(item)
        // The version is read once and reused by every write. writeObuInfo must run before the
        // other writes because it stores the proListNo they send.
        val version = getObuVersion()
        val writeObuInfo = writeObuInfo(item, "obuCheck", version)
        if (!writeObuInfo) { //writeComplete 为true时不需要走完整流程
            // These run in this order, and each step reads its own fresh random from the device.
            writeObuCommand(item, "writeSys", version)
            writeObuCommand(item, "writeCar", version)
            writeCarInfo(item, "obuComplete", version)
        }
        confirmFreeChange(item, newObuNo)
        writeReleaseData()
    }

    private suspend fun confirmFreeChange(
        item: ObuSwitchItem,
        newObuNo: String
    ) {
        val param = HashMap<String, String>()
        val deviceId = deviceId()
        param["cancelOrderId"] = item.cancelOrderId
        param["newObuNo"] = deviceId
        param["proListNo"] = proListNo ?: ""
        val request = ObuFreeChangeConfirmRequest()
        val activity: Activity? = null
        // Stays suspended until ConfirmChangeCallback resumes it. The result is discarded, so only
        // an exception signals failure.
        suspendCoroutine<Unit?> { continuation ->
            UniteConfig.getInstance().taskFactory
                .invoke(
                    request,
                    ConfirmChangeCallback(continuation, request, "ETC卡obu更换obu-free-change-confirm", false, activity, param),
                    activity
                )
                .handleParams(param)
        }
    }

    private suspend fun writeObuInfo(item: ObuSwitchItem, type: String, version: String?): Boolean {
        val param = HashMap<String, String>()
        val deviceId = deviceId()
        // The same value is sent under both the rand and random keys.
        val random = etcDevice.getApduRandom(4)
        param["cancelOrderId"] = item.cancelOrderId
        param["newObuNo"] = deviceId
        param["rand"] = random
        param["type"] = type
        param["channel"] = "3299"
        param["random"] = random
        param["version"] = version ?: ""
        val request = WriteObuInfoRequest()
        val activity: Activity? = null
        val rsp = suspendCoroutine<SwitchWriteObuInfo?> { continuation ->
            UniteConfig.getInstance().taskFactory
                .invoke(request, WriteObuInfoCallback(continuation, request, "write-obu-info", false, activity, param), activity)
                .handleParams(param)
        }
        // Null becomes an exception. Otherwise proListNo is stored before the writeComplete flag
        // is returned.
        if (rsp == null) {
            throw Exception("ETC卡obu更换write-obu-info返回为空")
        }
        proListNo = rsp.proListNo
        return rsp.writeComplete
    }

    private suspend fun writeObuCommand(item: ObuSwitchItem, type: String, version: String?) {
        val param = HashMap<String, String>()
        val deviceId = deviceId()
        // The directory is selected before the random is read. writeCar selects EF2EF01, and any
        // other type selects the root directory.
        if (type == "writeCar") {
            etcDevice.apduIntoEF2EF01(true)
        } else {
            etcDevice.apduIntoRootDir(true)
        }
        val random = etcDevice.getApduRandom(4)
        param["cancelOrderId"] = item.cancelOrderId
        param["newObuNo"] = deviceId
        param["rand"] = random
        param["type"] = type
        param["channel"] = "3299"
        param["random"] = random
        param["proListNo"] = proListNo ?: ""
        param["version"] = version ?: ""
        val request = WriteObuInfoRequest()
        val activity: Activity? = null
        val writeInfo = suspendCoroutine<SwitchWriteObuInfo?> { continuation ->
            UniteConfig.getInstance().taskFactory
                .invoke(request, WriteObuStepCallback(continuation, request, "write-obu-info", false, activity, param), activity)
                .handleParams(param)
        } ?: throw Exception("ETC卡obu更换write-obu-info返回为空")
        // Commands of 8 characters or fewer are rejected. An 8-character command throws, while a
        // 9-character one goes to transmitSecure.
        if (writeInfo.command.length <= 8) {
            throw Exception("ETC卡obu更换write-obu-info返回指令异常issueInfo:${writeInfo.command} lenth:${writeInfo.length}")
        }
        etcDevice.transmitSecure(writeInfo.command)
    }

    /**
     * Sends the same parameters as writeObuCommand but selects no directory. Its response, null or
     * not, is discarded, so only an exception from the callback stops the flow.
     */
    private suspend fun writeCarInfo(item: ObuSwitchItem, type: String, version: String?) {
        val param = HashMap<String, String>()
        val deviceId = deviceId()
        val random = etcDevice.getApduRandom(4)
        param["cancelOrderId"] = item.cancelOrderId
        param["newObuNo"] = deviceId
        param["rand"] = random
        param["type"] = type
        param["channel"] = "3299"
        param["random"] = random
        param["proListNo"] = proListNo ?: ""
        param["version"] = version ?: ""
        val request = WriteObuInfoRequest()
        val activity: Activity? = null
        suspendCoroutine<SwitchWriteObuInfo?> { continuation ->
            UniteConfig.getInstance().taskFactory
                .invoke(request, WriteCarInfoCallback(continuation, request, "write-obu-info", false, activity, param), activity)
                .handleParams(param)
        }
    }

    private suspend fun queryCheckChange(item: ObuSwitchItem): CheckChangeInfo {
        val param = HashMap<String, String>()
        val deviceId = deviceId()
        param["cancelOrderId"] = item.cancelOrderId
        param["newObuNo"] = deviceId
        val request = CheckChangeObuStatusRequest()
        val activity: Activity? = null
        // A null CheckChangeInfo becomes an exception, so changeObu always gets a non-null value.
        return suspendCoroutine<CheckChangeInfo?> { continuation ->
            UniteConfig.getInstance().taskFactory
                .invoke(
                    request,
                    CheckChangeCallback(continuation, request, "ETC卡obu更换check-change-card-obu-status", false, activity, param),
                    activity
                )
                .handleParams(param)
        } ?: throw Exception("ETC卡obu更换check-change-card-obu-status返回为空")
    }

    private suspend fun requestFreeChange(
        item: ObuSwitchItem
    ): String {
        val param = HashMap<String, String>()
        val deviceId = deviceId()
        param["cancelOrderId"] = item.cancelOrderId
        param["newObuNo"] = deviceId
        val request = ObuFreeChangeRequest()
        val activity: Activity? = null
        // A null result becomes an exception, so changeObu always receives a String.
        return suspendCoroutine<String?> { continuation ->
            UniteConfig.getInstance().taskFactory
                .invoke(request, ObuNoCallback(continuation, request, "obu更换obu-free-change-request", false, activity, param), activity)
                .handleParams(param)
        } ?: throw Exception("ETC卡obu更换obu-free-change-request返回为空")
    }

    override fun getObuBizType(): String  = "CHANGE"

    companion object {
        private const val TAG = "SwitchObuChangXing"
    }
}
