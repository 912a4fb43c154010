/*
 * Adapts ChannelCallback to a suspended call that expects a non-null String. It resumes that call
 * with the returned text, or with an Exception whose message carries a network or business
 * category and the tag.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ObuFreeChangeCallback(
    private val continuation: Continuation<String>,
    private val config: Config, private val tag: String, private val flag: Boolean,
    private val activity: Activity?, private val params: Map<String, String>
) : ChannelCallback {
    /**
     * Network failures always resume with an exception, and TIMEOUT-ERROR in msg selects the fixed
     * delay message.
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

    override fun onBusinessError(code: String, msg: String) {
        // For example, code 24171001 with msg m and tag T gives "业务异常 : m (T)_24171001", while
        // other codes leave the code out.
        when (code) {
            "24171001" -> {
                continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            }

            else -> {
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
            // Unlike the nullable callbacks, this non-null cast also rejects null, so a null
            // payload resumes with the returned-data error rather than a value.
            val res = o as String
            continuation.resume(res)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
