/*
 * Turns the channel's error, business-error and data callbacks into one resumption of a suspended
 * call that expects a CheckChangeInfo or null. Errors become Exceptions with a category prefix,
 * and data is cast and passed through.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.CheckChangeInfo
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges ChannelCallback to a coroutine. Each method resumes the continuation with either data or an
 * exception, and the exception carries tag so the failing step can be identified.
 */
class ObuCheckCallback(
    private val continuation: Continuation<CheckChangeInfo?>,
    private val config: Config, private val tag: String, private val flag: Boolean,
    private val activity: Activity?, private val params: Map<String, String>
) : ChannelCallback {
    /**
     * Any message containing TIMEOUT-ERROR is replaced by a fixed network-delay text, so the
     * original msg is dropped; e.g. tag T1 gives "网络异常 : 网络延迟，请稍后重新尝试 (T1)".
     */
    override fun onError(i: Int, msg: String) {
        try {
            if (msg.contains("TIMEOUT-ERROR")) {
                //超时
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        }
    }

    /**
     * Only code 24171001 is added to the text, e.g. msg m with tag T1 gives "业务异常 : m
     * (T1)_24171001".
     */
    override fun onBusinessError(code: String, msg: String) {
        when (code) {
            "24171001" -> {
                continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            }

            else -> {
                // With flag set, msg is passed on alone, without the prefix or tag.
                if (flag) {
                    continuation.resumeWithException(Exception(msg))
                } else {
                    continuation.resumeWithException(
                        Exception(
                            "业务异常 : $msg ($tag)"
                        )
                    )
                }
            }
        }
    }

    override fun onData(o: Any?) {
        try {
            // A null result resumes normally, but an object of another type fails the cast and
            // becomes a returned-data error.
            val res = o as CheckChangeInfo?
            continuation.resume(res)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
