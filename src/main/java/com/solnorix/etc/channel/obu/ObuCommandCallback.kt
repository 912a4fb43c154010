/*
 * Adapts the callback-based ApiCallback interface to a suspended coroutine by resuming the held
 * continuation from whichever callback fires. Network and business errors resume it with an
 * exception whose message ends with the action name in parentheses. Delivered data resumes it with
 * the value cast to ObuCmd.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ObuCommandCallback(
    private val continuation: Continuation<ObuCmd?>,
    private val api: ApiSettings,
    private val action: String,
    private val activity: Activity?,
    private val params: Map<String, String>
) : ApiCallback{
    override fun onError(code: Int, msg: String) {
        try {
            // A message containing TIMEOUT-ERROR gets a fixed retry-later text instead of the raw
            // message.
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($action)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($action)"))
            }
        } catch (ignored: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($action)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(Exception("业务异常 : $msg ($action)"))
    }

    override fun onData(data: Any?) {
        try {
            // A value of another type fails the cast and reaches the catch, so it surfaces as a
            // business exception rather than a ClassCastException.
            val resp = (data as ObuCmd?)
            continuation.resume(resp)
        } catch (ignored: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($action)"))
        }

    }
}
