/*
 * Turns the outcome of an ApiCallback into the result of a suspended coroutine that expects an
 * ObuCmd or null. Each callback method resumes the stored continuation, either with the returned
 * command or with an Exception whose message ends with detail in parentheses.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * desc: 需要返回ObuCmd的回调
 */

class ObuCmdResumeCallback(
    private val continuation: Continuation<ObuCmd?>,
    private val settings: ApiSettings,
    private val detail: String,
    private val activity: Activity,
    private val params: Map<*, *>
) : ApiCallback {
    override fun onError(errorCode: Int, msg: String) {
        try {
            // A timeout message is replaced by a fixed retry-later text. Any other message is
            // kept, so msg "down" with detail "x" gives "网络异常 : down (x)".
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
            // Null passes this cast, but any value that is not an ObuCmd throws and is reported as
            // a 业务异常 data error instead.
            continuation.resume(o as ObuCmd?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($detail)"))
        }
    }
}
