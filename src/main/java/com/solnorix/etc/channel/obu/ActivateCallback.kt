/*
 * Turns the outcome of one channel request into the resumption of a suspended coroutine. Errors
 * resume it with an exception whose message ends with the call name. Data resumes it with the
 * value cast to ObuCmd.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * callName is added in parentheses to the messages built here, so that a failure names the request
 * that raised it, e.g. "业务异常 : msg (getActiveData)".
 */
internal class ActivateCallback(
        private val continuation: Continuation<ObuCmd?>,
        private val config: Config,
        private val callName: String,
        private val rawMessage: Boolean,
        private val activity: Activity?,
        private val params: Map<*, *>?,
) : ChannelCallback {

    /**
     * 网络请求错误
     *
     * @param errorCode 错误码
     * @param msg       错误提示信息
     */
    override fun onError(errorCode: Int, msg: String) {
        try {
            // A message that contains TIMEOUT-ERROR is replaced with a fixed retry-later text.
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($callName)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($callName)"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($callName)"))
        }
    }

    /**
     * 请求业务状态
     *
     * @param code 错误码
     * @param msg  错误提示信息
     */
    override fun onBusinessError(code: String, msg: String) {
        // rawMessage is checked only for other codes; 24171001 always gets the prefixed form with
        // "_24171001" appended.
        if (code != "24171001") {
            if (rawMessage) {
                continuation.resumeWithException(Exception(msg))
            } else {
                continuation.resumeWithException(Exception("业务异常 : $msg ($callName)"))
            }
        } else {
            continuation.resumeWithException(Exception("业务异常 : $msg ($callName)_$code"))
        }
    }

    /**
     * 网络请求成功
     *
     * @param data 成功
     */
    override fun onData(data: Any?) {
        try {
            // The cast lets null through. Any other type throws ClassCastException, which becomes
            // the fixed returned-data error.
            val result: ObuCmd? = data as ObuCmd?
            continuation.resume(result)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($callName)"))
        }
    }
}
