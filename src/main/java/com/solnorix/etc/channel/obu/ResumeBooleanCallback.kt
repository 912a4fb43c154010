/*
 * Connects an ApiCallback to a coroutine waiting for a Boolean. Each of the three callbacks
 * finishes the wait, either with a value or with an Exception built from its message and detail.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * desc: 需要返回Boolean的回调
 */

class ResumeBooleanCallback(
    private val continuation: Continuation<Boolean>,
    private val settings: ApiSettings,
    private val detail: String,
    private val activity: Activity,
    private val params: Map<*, *>
) : ApiCallback {
    override fun onError(errorCode: Int, msg: String) {
        try {
            // Timeouts are detected by substring, so a message like "TIMEOUT-ERROR: 5s" also maps
            // to the fixed delay text.
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($detail)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($detail)"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($detail)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        // The business code is not included in the exception, only msg and detail.
        continuation.resumeWithException(Exception("业务异常 : $msg ($detail)"))
    }

    override fun onData(o: Any?) {
        try {
            // Null or any non-Boolean value fails this cast and is turned into a 返回数据异常 exception.
            continuation.resume(o as Boolean)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($detail)"))
        }
    }
}
