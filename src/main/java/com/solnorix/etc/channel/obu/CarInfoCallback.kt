/*
 * Resumes a coroutine waiting for an ObuItem. Network and business failures become Exceptions
 * tagged with the requestId, and data is cast to ObuItem before resuming.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a suspended car-info request from whichever ApiCallback callback fires. A Continuation
 * resumes only once.
 */
class CarInfoCallback(
    private val continuation: Continuation<ObuItem>,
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
            // A message containing the TIMEOUT-ERROR marker loses its original text in favour of a
            // fixed retry-later message. Any other msg is embedded as given.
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
     * Here code is discarded, and the message reads "业务异常 : msg (requestId)".
     */
    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(Exception("业务异常 : ${msg} (${requestId})"))

    }

    override fun onData(result: Any?) {
        try {
            // The cast is non-nullable, so a null result fails like a wrong type does and resumes
            // with the data-error exception.
            continuation.resume(result as ObuItem)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (${requestId})"))
        }

    }

}
