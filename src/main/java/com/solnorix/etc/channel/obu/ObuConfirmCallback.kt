/*
 * Adapts ChannelCallback to a suspended confirm call that only returns Unit or null, so its caller
 * learns either success or a tagged failure message. The error handling is the same as in the
 * other OBU callbacks in this package.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ObuConfirmCallback(
    private val continuation: Continuation<Unit?>,
    private val config: Config, private val tag: String, private val flag: Boolean,
    private val activity: Activity?, private val params: Map<String, String>
) : ChannelCallback {
    /**
     * Timeouts are detected by substring, so TIMEOUT-ERROR anywhere in msg yields the fixed retry
     * text and hides the original message.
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
     * Only 24171001 keeps the code in the text, as a _24171001 suffix after the tag.
     */
    override fun onBusinessError(code: String, msg: String) {
        when (code) {
            "24171001" -> {
                continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            }

            else -> {
                // flag decides whether the raw msg reaches the caller unchanged.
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
            // Only Unit or null passes this cast, and any other payload is reported as a
            // returned-data error.
            val res = o as Unit?
            continuation.resume(res)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
