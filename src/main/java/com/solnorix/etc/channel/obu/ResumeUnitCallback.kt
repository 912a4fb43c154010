/*
 * Resumes a coroutine waiting on Unit or null from an ApiCallback, so the caller only learns
 * whether the call succeeded. Failures arrive as an Exception whose text names the error kind and
 * ends with detail.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Works like the Boolean callbacks, but resumes with a nullable Unit.
 */
class ResumeUnitCallback(
    private val continuation: Continuation<Unit?>,
    private val settings: ApiSettings,
    private val detail: String,
    private val activity: Activity,
    private val params: Map<*, *>
) : ApiCallback {
    override fun onError(errorCode: Int, msg: String) {
        try {
            // A message containing TIMEOUT-ERROR gets a fixed delay text in place of the raw
            // message, and other messages are passed through with detail.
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
        continuation.resumeWithException(Exception("业务异常 : $msg ($detail)"))
    }

    override fun onData(o: Any?) {
        try {
            // Only Unit or null get through this cast. Any other payload, even a valid object,
            // raises an exception, and the caller sees a data error.
            continuation.resume(o as Unit?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($detail)"))
        }
    }
}
