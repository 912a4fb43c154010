/*
 * Hands an ApiCallback result to a coroutine suspended on an ObuCmd or null. Success resumes it
 * with the command, while network and business failures resume it with an Exception tagged by
 * detail.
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

class ObuCmdReturnCallback(
    private val continuation: Continuation<ObuCmd?>,
    private val settings: ApiSettings,
    private val detail: String,
    private val activity: Activity,
    private val params: Map<*, *>
) : ApiCallback {
    override fun onError(errorCode: Int, msg: String) {
        try {
            // Only the substring TIMEOUT-ERROR is checked, so a timeout's raw text and errorCode
            // never reach the caller.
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
        // The code argument is dropped, so the resulting exception carries only msg and detail.
        continuation.resumeWithException(Exception("业务异常 : $msg ($detail)"))
    }

    override fun onData(o: Any?) {
        try {
            // A null result is passed on as null, and a value of another type becomes a data
            // error.
            continuation.resume(o as ObuCmd?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($detail)"))
        }
    }
}
