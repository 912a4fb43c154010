/*
 * Resumes a coroutine waiting for a CarTypeInfo with the result of a vehicle check request.
 * Network errors, business errors and data each finish the wait once: data resumes normally, and
 * the error paths resume with an Exception labelled with apiName.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VehicleCheckCallback(
    private val continuation: Continuation<CarTypeInfo?>,
    private val config: Config,
    private val apiName: String,
    private val rawError: Boolean,
    private val activity: Activity?,
    private val params: Map<String, Any?>
) : ChannelCallback {

    /**
     * Only a msg containing TIMEOUT-ERROR is replaced by a delay message. The integer code plays
     * no part in the message.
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
     * For 24171001 the code follows the apiName in the message. Other codes are dropped, with
     * rawError choosing the plain msg or the prefixed form.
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
     * A null is passed on as null for the caller's shaft check. A non-CarTypeInfo value becomes a
     * data error.
     */
    override fun onData(data: Any?) {
        try {
            continuation.resume(data as CarTypeInfo?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
        }
    }
}
