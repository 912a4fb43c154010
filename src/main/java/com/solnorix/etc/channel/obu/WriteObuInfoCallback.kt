/*
 * Adapts ChannelCallback to a suspended write step that expects a SwitchWriteObuInfo or null.
 * Whichever callback runs resumes the continuation once, either with the cast data or with an
 * Exception labelled by category and tag.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.SwitchWriteObuInfo
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class WriteObuInfoCallback(
    private val continuation: Continuation<SwitchWriteObuInfo?>,
    private val config: Config, private val tag: String, private val flag: Boolean,
    private val activity: Activity?, private val params: Map<String, String>
) : ChannelCallback {
    /**
     * A timeout is recognised only by the TIMEOUT-ERROR substring, and other transport errors keep
     * msg; e.g. msg x with tag W gives "网络异常 : x (W)".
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
        // Business errors never carry the numeric code, except 24171001, which is appended after
        // the tag.
        when (code) {
            "24171001" -> {
                continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
            }
            else -> {
                // When flag is true, the exception message is exactly msg.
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
            // Null passes the nullable cast and resumes as null.
            val res = o as SwitchWriteObuInfo?
            continuation.resume(res)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
