/*
 * Wraps a coroutine continuation expecting a Boolean so that an ApiCallback can complete it. A
 * success value or one of two error kinds arrives, and each is mapped to a resume or a tagged
 * Exception.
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

class UploadCarImageCallback(
    private val continuation: Continuation<Boolean>,
    private val settings: ApiSettings,
    private val detail: String,
    private val activity: Activity,
    private val params: Map<*, *>
) : ApiCallback {
    override fun onError(errorCode: Int, msg: String) {
        try {
            // With msg "TIMEOUT-ERROR" the caller sees the delay text, while with msg "refused"
            // and detail "y" it sees "网络异常 : refused (y)".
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
            // A null or non-Boolean payload throws on the cast and is reported as a data error
            // rather than as false.
            continuation.resume(o as Boolean)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($detail)"))
        }
    }
}
