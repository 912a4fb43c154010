/*
 * Adapts the channel's callback interface to a coroutine waiting for an UploadChannelResult. Each
 * callback resumes the continuation once, either with the data or with an Exception. Error
 * messages are labelled with apiName so callers can tell which request failed.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.UploadChannelResult
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ImgUploadCallback(
    private val continuation: Continuation<UploadChannelResult?>,
    private val config: Config,
    private val apiName: String,
    private val rawError: Boolean,
    private val activity: Activity?,
    private val params: Map<String, Any?>
) : ChannelCallback {

    /**
     * Resuming a continuation from suspendCoroutine a second time throws IllegalStateException, so
     * the channel must deliver just one outcome per request. Timeouts are detected only by the
     * TIMEOUT-ERROR marker in msg.
     */
    override fun onError(code: Int, msg: String) {
        try {
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($apiName)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($apiName)"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($apiName)"))
        }
    }

    /**
     * The business code reaches the message only for 24171001, where it is appended after the
     * apiName. Otherwise rawError set to true passes msg through unprefixed.
     */
    override fun onBusinessError(code: String, msg: String) {
        if (code == "24171001") {
            continuation.resumeWithException(Exception("业务异常 : $msg ($apiName)_$code"))
        } else {
            if (rawError) {
                continuation.resumeWithException(Exception(msg))
            } else {
                continuation.resumeWithException(Exception("业务异常 : $msg ($apiName)"))
            }
        }
    }

    /**
     * A null result is resumed as null; the null check happens in the caller. A value of the wrong
     * type becomes a data error.
     */
    override fun onData(data: Any?) {
        try {
            continuation.resume(data as UploadChannelResult?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
        }
    }
}
