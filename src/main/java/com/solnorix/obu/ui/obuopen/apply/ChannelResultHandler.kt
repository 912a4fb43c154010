/*
 * Adapts ChannelCallback results into the outcome of a suspended coroutine. onData resumes it with
 * a Boolean or null value. onError and onBusinessError resume it with an Exception whose message
 * normally ends with the label in parentheses.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Turns ChannelCallback results into a coroutine result. Only one callback may fire per call, because a
 * Continuation can be resumed only once.
 */
class ChannelResultHandler(
    private val cont: Continuation<Boolean?>,
    private val config: Config,
    private val label: String,
    private val isRawError: Boolean,
    private val activity: Activity?,
    private val extras: Map<String, String>
) : ChannelCallback {

    override fun onError(errorCode: Int, msg: String) {
        try {
            // A message containing TIMEOUT-ERROR is replaced by a fixed network-delay text instead
            // of being shown as received.
            if (msg.contains("TIMEOUT-ERROR")) {
                val exception = Exception("网络异常 : 网络延迟，请稍后重新尝试 ($label)")
                cont.resumeWithException(exception)
            } else {
                val exception = Exception("网络异常 : $msg ($label)")
                cont.resumeWithException(exception)
            }
        } catch (el: Exception) {
            val exception = Exception("网络异常 : $msg ($label)")
            cont.resumeWithException(exception)
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        when (code) {
            // this code is passed on at the end of the message
            "24171001" -> {
                // For example, msg X and label L give "业务异常 : X (L)_24171001", so callers can read
                // the code from the end of the message.
                val exception = Exception("业务异常 : $msg ($label)_$code")
                cont.resumeWithException(exception)
            }

            else -> {
                // With isRawError set, the caller receives the server message unchanged, with no
                // prefix and no label.
                if (isRawError) {
                    val exception = Exception(msg)
                    cont.resumeWithException(exception)
                } else {
                    val exception = Exception("业务异常 : $msg ($label)")
                    cont.resumeWithException(exception)
                }
            }
        }
    }


    override fun onData(data: Any?) {
        try {
            // The cast accepts null or a Boolean. Any other type throws ClassCastException, which
            // is caught below and reported as a data error.
            cont.resume(data as Boolean?)
        } catch (e: Exception) {
            val exception = Exception("业务异常 : 返回数据异常 ($label)")
            cont.resumeWithException(exception)
        }

    }

}
