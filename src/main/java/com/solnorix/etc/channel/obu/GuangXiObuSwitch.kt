/*
 * Carries out an OBU replacement for an order on a card device, as a fixed sequence of backend
 * calls mixed with device commands. switchObu first runs validateWithCard with the cancel order id
 * and stops if it returns false. issueObu then checks the change status, gets an issue code,
 * writes SYS and then CAR info, and confirms the change. Each backend call wraps the
 * callback-based taskFactory in suspendCoroutine, so the steps run one after another inside a
 * coroutine, and business and network errors become exceptions tagged with the request name. The
 * order matters: each write needs the issue code from requestFreeChange, and the confirmation
 * reuses that code.
 */
package com.solnorix.etc.channel.obu

import android.text.TextUtils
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
import com.solnorix.etcunite.config.ChannelCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no mutable state of its own; every step reads deviceId() again and uses the same etcDevice
 * for card commands.
 */
class GuangXiObuSwitch(private val etcDevice: EtcCardDevice) : ObuChannelHandler(etcDevice), ObuSwitch{
    companion object {
        private const val TAG = "SwitchObuGuangXi"
    }

    override fun getObuBizType(): String = "CHANGE"

    /**
     * cancelOrderId is used only for validation here; every later step sends item.cancelOrderId
     * instead of this parameter.
     */
    override suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        // 验证
        val paramsJson: JsonObject = JsonObject()
        paramsJson.addProperty("cancelOrderId", cancelOrderId)
        val validate = validateWithCard(paramsJson)
        // A false result stops the flow before any backend or device call, and the message
        // includes cardNo() and deviceId().
        if (!validate) {
            throw Exception("不支持Obu发行\ncardNo:${cardNo()} \ndeviceId${deviceId()}")
        }
        issueObu(item)
    }

    private suspend fun issueObu(item: ObuSwitchItem) {
        // 查看状态是否完成
        val checkChangeInfo = checkChangeStatus(item = item)
        // changeObuSuccess is compared with the exact string "true"; any other value, including
        // null, lets the flow continue.
        if(checkChangeInfo.changeObuSuccess == "true"){
            throw Exception("订单已完成obu更换" + "cancelOrderId=${item.cancelOrderId}")
        }
        // 获取issueCode
        val issueCode: String? = requestFreeChange(item = item)
        // TextUtils.isEmpty is true for both null and a zero-length string, so either case aborts
        // before any write.
        if(TextUtils.isEmpty(issueCode)){
            throw Exception("订单已完成obu更换issueCode为空")
        }
        // After the isEmpty check this !! never throws, but it smart-casts issueCode to a non-null
        // String for the calls below.
        issueCode!!
        // 写入obu
        writeObuInfo(item = item, type = "SYS", issueCode = issueCode)
        writeObuInfo(item = item, type = "CAR", issueCode = issueCode)
        // 确认更换
        confirmFreeChange(item = item, requestId = issueCode)

    }

    /**
     * Returns the raw String delivered to onData as the issue code; a null result throws, so
     * callers in practice get a non-null value despite the String? type.
     */
    private suspend fun requestFreeChange(item: ObuSwitchItem): String?{
        val params : HashMap<String, String> = HashMap()
        val newObuNo = deviceId()
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = newObuNo
        val req = ObuFreeChangeRequest()
        val requestName = "广西obu更换obu-free-change-request"
        // Suspends until a callback resumes the continuation; a null value resumed from onData
        // reaches the elvis after the block and throws.
        val res = suspendCoroutine<String?> {
            scope ->
                UniteConfig.getInstance().taskFactory.invoke(
                    req,
                    object : ChannelCallback {
                        override fun onData(data: Any?) {
                            try {
                                // The cast sits inside try, so data that is not a String raises a
                                // ClassCastException that becomes a business exception instead of
                                // escaping the callback; null casts without error.
                                scope.resume(data as String?)
                            } catch (e: Exception) {
                                scope.resumeWithException(Exception("业务异常 : 返回数据异常 ($requestName)"))
                            }
                        }

                        override fun onBusinessError(code: String, msg: String) {
                            // Only code 24171001 keeps the code in the message, appended after an
                            // underscore; any other code is dropped and only msg and the request
                            // name remain.
                            when (code) {
                                "24171001" -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)_$code"))
                                else -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)"))
                            }
                        }

                        override fun onError(errorCode: Int, error: String) {
                            try {
                                // A TIMEOUT-ERROR substring anywhere in error gives the
                                // retry-later message; errorCode is not used in any branch.
                                if (error.contains("TIMEOUT-ERROR")) {
                                    scope.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($requestName)"))
                                } else {
                                    scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                                }
                            } catch (e: Exception) {
                                scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                            }
                        }
                    },
                    null
                )
                .handleParams(params)
        }?: throw Exception("广西obu更换obu-free-change-request返回为空")

        return res
    }
    /**
     * Uses the same callback wrapping as requestFreeChange, but onData must deliver a
     * CheckChangeInfo; null data throws through the elvis.
     */
    private suspend fun checkChangeStatus(item: ObuSwitchItem): CheckChangeInfo{
        val params : HashMap<String, String> = HashMap()
        val newObuNo = deviceId()
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = newObuNo
        val req = CheckChangeObuStatusRequest()
        val requestName = "广西obu更换check-change-card-obu-status"
        val res = suspendCoroutine<CheckChangeInfo?> {
                scope ->
            UniteConfig.getInstance().taskFactory.invoke(
                req,
                object : ChannelCallback {
                    override fun onData(data: Any?) {
                        try {
                            scope.resume(data as CheckChangeInfo?)
                        } catch (e: Exception) {
                            scope.resumeWithException(Exception("业务异常 : 返回数据异常 ($requestName)"))
                        }
                    }

                    override fun onBusinessError(code: String, msg: String) {
                        when (code) {
                            "24171001" -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)_$code"))
                            else -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)"))
                        }
                    }

                    override fun onError(errorCode: Int, error: String) {
                        try {
                            if (error.contains("TIMEOUT-ERROR")) {
                                scope.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($requestName)"))
                            } else {
                                scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                            }
                        } catch (e: Exception) {
                            scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                        }
                    }
                },
                null
            )
                .handleParams(params)
        }?: throw Exception("广西obu更换check-change-card-obu-status返回为空")

        return res
    }

    /**
     * For one type, selects the matching directory on the device, asks the backend for a write
     * instruction tied to a device random, then sends that instruction to the device.
     */
    private suspend fun writeObuInfo(item: ObuSwitchItem, type: String, issueCode: String){
        val params : HashMap<String, String> = HashMap()
        val newObuNo = deviceId()
        // Any type other than "CAR" selects the root directory; issueObu passes only "SYS" or
        // "CAR".
        if (type == "CAR"){
            etcDevice.apduIntoEF2EF01(true)
        }else{
            etcDevice.apduIntoRootDir(true)
        }
        // The random is drawn after the directory is selected, so it comes from the device state
        // just set up, and it is sent twice, under rand and random.
        val rand = etcDevice.getApduRandom(4)

        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = newObuNo
        params["issueCode"] = issueCode
        params["rand"] = rand
        params["type"] = type
        // channel has the same fixed value on every write, whatever the type.
        params["channel"] = "4501"
        params["random"] = rand
        val req = WriteObuInfoRequest()
        val requestName = "write-obu-info"
        // The SwitchWriteObuInfo result must be non-null, and its issueInfo drives the device step
        // below.
        val res = suspendCoroutine<SwitchWriteObuInfo?> {
                scope ->
            UniteConfig.getInstance().taskFactory.invoke(
                req,
                object : ChannelCallback {
                    override fun onData(data: Any?) {
                        try {
                            scope.resume(data as SwitchWriteObuInfo?)
                        } catch (e: Exception) {
                            scope.resumeWithException(Exception("业务异常 : 返回数据异常 ($requestName)"))
                        }
                    }

                    override fun onBusinessError(code: String, msg: String) {
                        when (code) {
                            "24171001" -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)_$code"))
                            else -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)"))
                        }
                    }

                    override fun onError(errorCode: Int, error: String) {
                        try {
                            if (error.contains("TIMEOUT-ERROR")) {
                                scope.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($requestName)"))
                            } else {
                                scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                            }
                        } catch (e: Exception) {
                            scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                        }
                    }
                },
                null
            )
                .handleParams(params)
        }?: throw Exception("广西obu更换write-obu-info返回为空")
        // An issueInfo of eight characters or fewer is rejected: a length of 9 is sent through
        // transmitSecure, while a length of 8 throws with issueInfo and lenth in the message.
        if(res.issueInfo.length > 8){
            etcDevice.transmitSecure(res.issueInfo)
        }else{
            throw Exception("广西obu更换write-obu-info返回指令异常issueInfo:${res.issueInfo} lenth:${res.lenth}")
        }
    }

    /**
     * This is the final step; unlike the other calls it has no elvis, so a null onData result
     * completes normally.
     */
    private suspend fun confirmFreeChange(item: ObuSwitchItem, requestId: String){
        val newObuNo = deviceId()
        val params : HashMap<String, String> = HashMap()
        params["cancelOrderId"] = item.cancelOrderId
        params["newObuNo"] = newObuNo
        params["requestId"] = requestId
        // The same issue code is sent as both requestId and issueCode.
        params["issueCode"] = requestId
        val req = ObuFreeChangeConfirmRequest()
        val requestName = "广西obu更换obu-free-change-confirm"
        suspendCoroutine<Unit?> {
                scope ->
            UniteConfig.getInstance().taskFactory.invoke(
                req,
                object : ChannelCallback {
                    override fun onData(data: Any?) {
                        try {
                            // Non-null data that is not Unit fails the cast and is reported as the
                            // business exception.
                            scope.resume(data as Unit?)
                        } catch (e: Exception) {
                            scope.resumeWithException(Exception("业务异常 : 返回数据异常 ($requestName)"))
                        }
                    }

                    override fun onBusinessError(code: String, msg: String) {
                        when (code) {
                            "24171001" -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)_$code"))
                            else -> scope.resumeWithException(Exception("业务异常 : $msg ($requestName)"))
                        }
                    }

                    override fun onError(errorCode: Int, error: String) {
                        try {
                            if (error.contains("TIMEOUT-ERROR")) {
                                scope.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($requestName)"))
                            } else {
                                scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                            }
                        } catch (e: Exception) {
                            scope.resumeWithException(Exception("网络异常 : $error ($requestName)"))
                        }
                    }
                },
                null
            )
                .handleParams(params)
        }
    }
}
