/*
 * Delivers an ObuDetail, or a formatted failure, to a suspended coroutine through the
 * ChannelCallback methods. It maps outcomes to messages exactly as the other callbacks in this
 * package do.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Each method resumes the continuation, so a request should reach only one of them, and the
 * coroutine waits until it does.
 */
internal open class ObuDetailFallbackCallback(
        private val continuation: Continuation<ObuDetail>,
        private val config: Config,
        private val tag: String,
        private val rawMessage: Boolean,
        private val activity: Activity?,
        private val params: Map<*, *>?
) : ChannelCallback {

    override fun onError(errCode: Int, msg: String) {
        try {
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        when (code) {
            "24171001" -> {
                // Appending _code sets this case apart from the general business message, so it
                // ends in "(tag)_24171001" rather than "(tag)".
                continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            }
            else -> {
                if (rawMessage) {
                    // Raw mode drops both the category prefix and the tag.
                    continuation.resumeWithException(Exception(msg))
                } else {
                    continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
                }
            }
        }
    }

    override fun onData(data: Any?) {
        try {
            // A null or wrong-typed result fails the cast and is reported as a data error.
            continuation.resume(data as ObuDetail)
        } catch (e: Exception) {
            // The tag is the only detail kept here; the cast's own exception is discarded.
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
