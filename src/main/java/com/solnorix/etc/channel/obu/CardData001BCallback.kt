/*
 * Suspends a coroutine for an ObuCmd reply and resumes it from whichever callback fires. Network
 * errors and business errors become Exceptions tagged with the caller's tag, and data is cast to
 * ObuCmd. The constructor also keeps settings, activity and params, but no method here reads them.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CardData001BCallback(
    private val continuation: Continuation<ObuCmd>,
    private val settings: ApiSettings,
    private val tag: String,
    private val activity: Activity?,
    private val params: Map<String, Any?>
) : ApiCallback {

    /**
     * Timeouts are recognised only by the TIMEOUT-ERROR substring, and the numeric code is
     * ignored. Every other message is forwarded inside a network-error Exception.
     */
    override fun onError(code: Int, msg: String) {
        try {
            if (msg.contains("TIMEOUT-ERROR")) {
                return continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
            }
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
    }

    override fun onData(o: Any?) {
        try {
            // The cast is to non-null ObuCmd, so a null reply also ends in the catch. There it
            // resumes with a returned-data business exception.
            continuation.resume(o as ObuCmd)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
