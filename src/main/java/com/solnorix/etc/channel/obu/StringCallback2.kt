/*
 * Resolves a coroutine waiting for a String from the outcome that a ChannelCallback reports.
 * Network errors, business errors and returned data each resume the stored continuation, and the
 * error texts name the tag so the failing request can be told apart.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * 字符串回调实现
 */
open class StringCallback2(
    private val continuation: Continuation<String>,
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
        // Business code 24171001 is checked before rawMessage, so it always gets the prefixed text
        // with the code appended.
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
            // A null or non-String value fails the cast and is reported as a data error.
            val result = response as String
            continuation.resumeWith(Result.success(result))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
