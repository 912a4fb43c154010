/*
 * Bridges one ChannelCallback exchange to a coroutine waiting for an ObuCmd or null. The channel
 * reports a network error, a business error or returned data, and each path resumes the stored
 * continuation with either the command or an Exception built from the message and the caller's
 * tag.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * Adapts ChannelCallback results onto one coroutine continuation; failures resume it as an Exception
 * whose message ends with "($tag)".
 */
open class ObuCmdCallback(
    private val continuation: Continuation<ObuCmd?>,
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
        if ("24171001" == code) {
            continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            return
        }

        // When rawMessage is set, the server text is thrown unchanged, so it carries neither the
        // prefix nor the tag.
        if (rawMessage) {
            continuation.resumeWithException(Exception(msg))
        } else {
            continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
        }
    }

    override fun onData(response: Any?) {
        try {
            // The nullable cast lets a null response resume as a successful null, and only a
            // non-null value of another type reaches the data-error branch.
            val result = response as ObuCmd?
            continuation.resumeWith(Result.success(result))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
