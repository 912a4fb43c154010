/*
 * Turns the write-obu-info callback into a resumption of Continuation<SwitchWriteObuInfo?> for the
 * obuCheck step. Its result supplies isIssue and proListNo. Every path resumes once: data as a
 * value, errors as exceptions labelled with the tag.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.SwitchWriteObuInfo
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ObuSwitchWriteCallback(
    private val continuation: Continuation<SwitchWriteObuInfo?>,
    private val config: Config,
    private val tag: String,
    private val reportError: Boolean = false,
    private val activity: Activity? = null,
    private val params: Map<String, String>
) : ChannelCallback {

    override fun reset() {
        super.reset()
    }

    /**
     * On a timeout the message is replaced with a retry prompt. The catch reuses the raw message
     * so the continuation is still resumed.
     */
    override fun onError(error: Int, msg: String) {
        try {
            val errorMessage =
                if (msg.contains("TIMEOUT-ERROR")) "网络延迟，请稍后重新尝试" else msg
            continuation.resumeWithException(
                Exception("网络异常 : $errorMessage ($tag)")
            )
        } catch (e: java.lang.Exception) {
            continuation.resumeWithException(
                Exception("网络异常 : $msg ($tag)")
            )
        }
    }

    /**
     * Code 24171001 keeps the code in the message. With reportError false, as ChangXingObuSwitcher
     * passes, other codes get the tagged business-error prefix.
     */
    override fun onBusinessError(code: String, msg: String) {
        if (code == "24171001") {
            continuation.resumeWithException(
                Exception("业务异常 : $msg ($tag)_$code")
            )
        } else {
            if (reportError) {
                continuation.resumeWithException(
                    Exception(msg)
                )
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($tag)")
                )
            }
        }
    }


    /**
     * A null entity resumes with null, and writeObuInfo turns that into an exception. Any other
     * type fails the cast and becomes a data error.
     */
    override fun onData(entity: Any?) {
        try {
            continuation.resume(
                entity as SwitchWriteObuInfo?
            )
        } catch (e: java.lang.Exception) {
            continuation.resumeWithException(
                Exception("业务异常 : 返回数据异常 ($tag)")
            )
        }
    }

}
