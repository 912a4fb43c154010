/*
 * Turns the outcome of one ChannelCallback exchange into the result of a coroutine suspended for a
 * Boolean. The channel reports through onError, onBusinessError or onData, and each resumes the
 * stored continuation, either with the value or with an Exception whose text carries the tag.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

open class BooleanCallback(
    private val continuation: Continuation<Boolean>,
    private val config: Config,
    private val tag: String,
    private val rawMessage: Boolean,
    private val activity: Activity?,
    private val params: Map<*, *>
) : ChannelCallback {

    override fun reset() {
        super.reset()
    }

    override fun onError(errorCode: Int, msg: String) {
        try {
            // 检查是否包含超时关键字
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
            }
        } catch (e: Exception) {
            // 出现异常时仍按网络异常返回
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        // This code is checked before rawMessage, so it always gets the prefixed text with
        // "_24171001" appended after the tag.
        if ("24171001" == code) {
            continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            return
        }

        if (rawMessage) {
            continuation.resumeWithException(Exception(msg))
        } else {
            continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
        }
    }

    override fun onData(response: Any?) {
        try {
            // A null or non-Boolean response fails the cast and resumes with the data-error
            // message instead.
            val result = response as Boolean
            continuation.resumeWith(Result.success(result))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
