/*
 * Resumes a coroutine waiting for an optional ObuDetail from ApiCallback events. Errors become
 * Exceptions that carry a category prefix and the requestId, and data is cast to ObuDetail? before
 * resuming.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * One ApiCallback callback resumes the continuation once, with an ObuDetail, null, or an exception.
 */
class ObuActiveDetailCallback(
    private val continuation: Continuation<ObuDetail?>,
    private val settings: ApiSettings,
    private val requestId: String,
    private val activity: Activity,
    private val params: Map<*, *>
) : ApiCallback {
    override fun reset() {
        super.reset()
    }

    override fun onError(code: Int, msg: String) {
        try {
            // Timeouts are detected only by the substring in msg, and the numeric code plays no
            // part. A matching message is swapped for fixed retry-later text.
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 (${requestId})"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : ${msg} (${requestId})"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : ${msg} (${requestId})"))
        }
    }

    /**
     * The business error code is not kept. Callers only see msg and requestId.
     */
    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(Exception("业务异常 : ${msg} (${requestId})"))
    }

    override fun onData(result: Any?) {
        try {
            // Because the cast is nullable, a null result resumes the caller with null. Only a
            // non-null value of another type takes the data-error path.
            continuation.resume(result as ObuDetail?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (${requestId})"))
        }
    }
}
