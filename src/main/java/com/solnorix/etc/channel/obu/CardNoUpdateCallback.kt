/*
 * Turns a callback-style channel request back into a suspended call that expects an UpdateSuccess.
 * Each callback resumes the stored continuation with either the cast data or an Exception. Every
 * exception message names the failing step with apiName and carries a network-error or
 * business-error prefix.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CardNoUpdateCallback(
    private val continuation: Continuation<UpdateSuccess?>,
    private val config: Config,
    private val apiName: String,
    private val rawError: Boolean,
    private val activity: Activity?,
    private val params: Map<String, Any?>
) : ChannelCallback {

    /**
     * A timeout is recognised only by the TIMEOUT-ERROR text inside msg and gets a fixed
     * retry-later message. Any other msg is wrapped as it is, and code is ignored.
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
     * Only code 24171001 keeps the code appended after the apiName. For every other code, rawError
     * chooses between the bare msg and the prefixed message.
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
     * Data of any other type fails the cast and is reported as a data error rather than thrown at
     * the channel.
     */
    override fun onData(data: Any?) {
        try {
            continuation.resume(data as UpdateSuccess?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
        }
    }
}
