/*
 * Switches a new OBU onto an existing cancel order by combining server calls, made through
 * UniteConfig's task factory, with secure APDU commands on etcDevice. switchObu first requires
 * validateWithCard. doSwitch then asks the server for the order's change status, reads the ESAM
 * system file to derive supplier, contract type and contract version, runs the steps the status
 * allows, and confirms. Each server call builds a string map keyed by cancelOrderId, with the
 * device id sent as newObuNo, and suspends until its callback resumes with data or an exception. A
 * write step selects a directory, fetches a device random, and transmits the server-built file
 * data and MAC back to the device.
 */
package com.solnorix.etc.channel.obu

import com.google.gson.JsonObject
import com.solnorix.etc.channel.EsamSysFile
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
 * Runs the OBU switch for one cancel order as a server-driven sequence: status check, an optional
 * free-change request, the write steps, then confirm.
 */
class LongtongObuSwitch(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice),
    ObuSwitch {

    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        val map = JsonObject()
        map.addProperty("cancelOrderId", cancelOrderId)
        // The device must pass validateWithCard for this cancel order before any server call;
        // otherwise the switch fails with the card number and device id in the message.
        if (validateWithCard(map)) {
            doSwitch(item)
        } else {
            throw Exception("黑龙江不支持Obu发行\ncardNo:${getCardNo()} \ndeviceId${getDeviceId()}")
        }
    }

    override fun getObuBizType(): String {
        return "CHANGE"
    }

    private suspend fun doSwitch(item: ObuSwitchItem) {
        // The status result decides which steps remain, but it is only acted on after the ESAM
        // file has been read.
        val checkChangeResult = checkChangeCardObuStatus(item)
        // 读取esamid,读取卡片类型,卡版本
        etcDevice.apduIntoRootDir(true)
        // The read runs after the root directory is selected, and EsamSysFile parses its hex reply
        // into issueId, the agreement type and the value returned by getSelf.
        val hexEsamFile = etcDevice.transmitSecure("00B081002B")
        val esamFile = EsamSysFile(hexEsamFile)
        // The supplier is the first two characters of issueID, for example "AB12" gives "AB"; a
        // shorter value, including an empty one, is used whole.
        val supplier = esamFile.issueId.run {
            if (this.length >= 2) substring(0, 2) else this
        }
        // contractType and contractVersion are the toString forms of getAgreementType and getSelf,
        // and the same supplier, contractType and contractVersion go to requestFreeChange and to
        // every writeObuInfo call.
        val contractType = esamFile.getAgreementType().toString()
        val contractVersion = esamFile.getSelf().toString()
        when {
            // An already completed switch is an error rather than a no-op, so a repeated call
            // never writes the OBU again.
            checkChangeResult.changeObuSuccess == "true" -> {
                throw Exception("黑龙江obu更换订单已完成obu发行cancelOrderId=${item.cancelOrderId}")
            }
            // nextInterface tells where to resume: empty or "5" runs every step, "3" skips the
            // free-change request, and "4" writes only SYS. Any other value stops before anything
            // is written.
            checkChangeResult.nextInterface.isNullOrEmpty() || checkChangeResult.nextInterface == "5" -> {
                requestFreeChange(item,supplier,contractType,contractVersion)
                // CAR is always written before SYS in every branch that writes both.
                writeObuInfo(item, "CAR", supplier, contractType, contractVersion)
                writeObuInfo(item, "SYS", supplier, contractType, contractVersion)
            }
            checkChangeResult.nextInterface == "3" -> {
                writeObuInfo(item, "CAR", supplier, contractType, contractVersion)
                writeObuInfo(item, "SYS", supplier, contractType, contractVersion)
            }
            checkChangeResult.nextInterface == "4" -> {
                writeObuInfo(item, "SYS", supplier, contractType, contractVersion)
            }
            else -> {
                throw Exception("黑龙江obu更换返回异常状态nextInterface=${checkChangeResult.nextInterface}")
            }
        }
        // Confirm is reached only if every write step in the chosen branch finished without
        // throwing.
        confirmFreeChange(item)
    }

    private suspend fun checkChangeCardObuStatus(item: ObuSwitchItem): CheckChangeInfo {
        val params = HashMap<String, String>()
        // getDeviceId is called again in each request method, and its value is sent as newObuNo
        // alongside the order's cancelOrderId.
        val obuNo = getDeviceId()
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = obuNo
        val request = CheckChangeObuStatusRequest()
        // The callback may resume with null data, and that is turned into an exception here, so
        // callers always get a non-null result.
        return suspendCoroutine<CheckChangeInfo?> {
            // handleParams receives the same map object that was given to the callback, so the
            // request and the callback's error context see identical parameters.
            UniteConfig.getInstance().taskFactory.invoke(
                request,
                ObuCheckCallback(it, request, "黑龙江obu更换check-change-card-obu-status", false, null, params),
                null
            ).handleParams(params)
        } ?: throw Exception("黑龙江obu更换check-change-card-obu-status返回为空")
    }

    /**
     * 黑龙江obu更换obu-free-change-request
     */
    private suspend fun requestFreeChange(
        item: ObuSwitchItem,
        supplier: String,
        contractType: String,
        contractVersion: String
    ): String {
        val params = HashMap<String, String>()
        val obuNo = getDeviceId()
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = obuNo
        // obuId is sent as this same fixed value here and in every writeObuInfo request.
        params["obuId"] = "FFFFFFFF"
        params["supplier"] = supplier
        params["contractType"] = contractType
        params["contractVersion"] = contractVersion
        val request = ObuFreeChangeRequest()
        // The free-change reply is returned as a String, but doSwitch does not use it, so only a
        // resumed exception stops the switch at this step.
        return suspendCoroutine<String> {
            UniteConfig.getInstance().taskFactory.invoke(
                request,
                ObuFreeChangeCallback(it, request, "黑龙江obu更换obu-free-change-request", false, null, params),
                null
            ).handleParams(params)
        }
    }

    /**
     * 黑龙江obu更换write-obu-info
     * @param type "CAR"or "SYS"
     */
    private suspend fun writeObuInfo(
        item: ObuSwitchItem,
        type: String,
        supplier: String,
        contractType: String,
        contractVersion: String
    ) {
        val params = HashMap<String, String>()
        val obuNo = getDeviceId()
        // The directory selected here stays selected for the random read and for the command
        // transmitted at the end.
        if (type == "CAR") {
            // A CAR write selects EF01 through apduIntoEF2EF01, while a SYS write selects the root
            // directory, the same directory doSwitch used to read the ESAM file.
            etcDevice.apduIntoEF2EF01(true)
        } else {
            etcDevice.apduIntoRootDir(true)
        }
        // getApduRandom(4) is called after the directory switch in every write, so the CAR and SYS
        // writes each fetch their own random.
        val rand = etcDevice.getApduRandom(4)
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = obuNo
        params["rand"] = rand
        params["type"] = type
        params["channel"] = "2301"
        // The same random value is sent under both the "rand" key and the "random" key.
        params["random"] = rand
        params["obuId"] = "FFFFFFFF"
        params["supplier"] = supplier
        params["contractType"] = contractType
        params["contractVersion"] = contractVersion
        val request = WriteObuInfoRequest()
        val result = suspendCoroutine<SwitchWriteObuInfo?> {
            UniteConfig.getInstance().taskFactory.invoke(request, WriteObuInfoCallback(it, request, "write-obu-info", false, null, params), null).handleParams(params)
        } ?: throw Exception("黑龙江obu更换write-obu-info返回为空")
        // The command to transmit is fileData followed by mac. For example, fileData "0102" and
        // mac "0304" give "01020304", which has eight characters and passes the length check.
        val requestData = "${result.fileData}${result.mac}"
        // 判断指令长度是否有效
        if (requestData.length < 8) {
            throw Exception("黑龙江obu更换write-obu-info返回指令异常fileData:${result.fileData} mac:${result.mac}")
        }
        // Only a command of at least eight characters reaches the device. A shorter or empty one
        // has already thrown, with both parts in the message.
        etcDevice.transmitSecure(requestData)
    }

    /**
     * 黑龙江obu更换obu-free-change-confirm
     */
    private suspend fun confirmFreeChange(item: ObuSwitchItem) {
        val params = HashMap<String, String>()
        val obuNo = getDeviceId()
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = obuNo
        val request = ObuFreeChangeConfirmRequest()
        // Success here only means that no exception was resumed; the returned value is not used.
        suspendCoroutine<Unit?> {
            UniteConfig.getInstance().taskFactory.invoke(
                request,
                ObuConfirmCallback(it, request, "黑龙江obu更换obu-free-change-confirm", false, null, params),
                null
            ).handleParams(params)
        }
    }

    companion object {
        private const val TAG = "SwitchObuGuangXi"
    }
}
