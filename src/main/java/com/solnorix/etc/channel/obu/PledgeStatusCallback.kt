/*
 * Resumes a coroutine waiting for an optional CashPledge. Network failures, business failures and
 * data are all reported through that single continuation, with each error message ending in the
 * requestId for tracing.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Turns ApiCallback callbacks into the result of a suspended pledge-status call. A Continuation
 * resumes once, so only one callback should fire.
 */
class PledgeStatusCallback(
    private val continuation: Continuation<CashPledge?>,
    private val settings: ApiSettings,
    private val requestId: String,
    private val activity: Activity,
    private val params: Map<*, *>
): ApiCallback {

    override fun reset() {
        super.reset()
    }

    override fun onError(code: Int, msg: String) {
        try {
            // Any msg containing TIMEOUT-ERROR yields the fixed retry-later message. For example,
            // msg "x" with requestId "9" instead gives "网络异常 : x (9)".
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
     * The code argument is ignored, and the exception text comes from msg and requestId alone.
     */
    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(Exception("业务异常 : ${msg} (${requestId})"))

    }

    override fun onData(result: Any?) {
        try {
            // A null result passes the nullable cast and resumes with null. A value of another
            // type is caught and reported as a data error.
            continuation.resume(result as CashPledge?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (${requestId})"))
        }

    }

}
