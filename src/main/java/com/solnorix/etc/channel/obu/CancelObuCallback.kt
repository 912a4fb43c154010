/*
 * Adapts callback-style ApiCallback results to a coroutine waiting for a String: failures resume
 * it with an Exception whose message has a category prefix and the requestId in parentheses.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges ApiCallback callbacks into a suspended call. A Continuation resumes only once, so only one
 * of onError, onBusinessError or onData should fire.
 */
class CancelObuCallback(
    private val continuation: Continuation<String>,
    private val settings: ApiSettings,
    private val requestId: String,
    private val activity: Activity,
    private val params: Map<*, *>
):ApiCallback {

    override fun reset() {
        super.reset()
    }

    override fun onError(code: Int, msg: String) {
        try {
            // Timeout messages are replaced by a fixed retry-later text. Other messages are kept
            // verbatim, so msg "reset" with requestId "r1" gives "网络异常 : reset (r1)".
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 (${requestId})"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : ${msg} (${requestId})"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : ${msg} (${requestId})"))
        }

    }

    override fun onBusinessError(code: String, msg: String) {
        // The code argument is ignored. Only msg and requestId reach the message.
        continuation.resumeWithException(Exception("业务异常 : ${msg} (${requestId})"))
    }

    override fun onData(result: Any?) {
        try {
            // A null or non-String result fails the cast and is reported as a generic data error
            // instead.
            continuation.resume(result as String)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (${requestId})"))
        }

    }

}
