/*
 * Feeds the outcome of a local-info update request into a suspended coroutine expecting an
 * UpdateSuccess. The three callbacks are mutually exclusive outcomes: data resumes normally, while
 * network and business errors resume with an Exception. Each exception message ends with the
 * apiName of the call.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class LocalInfoCallback(
    private val continuation: Continuation<UpdateSuccess?>,
    private val config: Config,
    private val apiName: String,
    private val rawError: Boolean,
    private val activity: Activity?,
    private val params: Map<String, Any?>
) : ChannelCallback {

    /**
     * msg is matched for the TIMEOUT-ERROR text to replace it with a generic delay message;
     * otherwise msg is included verbatim before the apiName.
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
     * Code 24171001 gets the code suffixed to the apiName. For other codes, the prefixed message
     * is used unless rawError asks for msg alone.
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
     * The cast accepts null and UpdateSuccess only; anything else is converted into a
     * returned-data error for the waiting caller.
     */
    override fun onData(data: Any?) {
        try {
            continuation.resume(data as UpdateSuccess?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
        }
    }
}
