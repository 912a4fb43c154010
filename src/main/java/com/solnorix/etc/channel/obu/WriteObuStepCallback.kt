/*
 * Maps each outcome of the writeSys and writeCar steps onto the suspended caller. Errors resume it
 * with an Exception that carries the step label. Data resumes it with a SwitchWriteObuInfo or
 * null, and writeObuCommand rejects null before using the returned command.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.SwitchWriteObuInfo
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Turns a ChannelCallback response into a coroutine result for the writeSys and writeCar steps. Each
 * handler resumes the continuation, and a second resume on the same continuation throws.
 */
class WriteObuStepCallback(
    val continuation: Continuation<SwitchWriteObuInfo?>,
    val config: Config, val label: String, val rawMessage: Boolean, val activity: Activity?, val params: Map<String, String>
) : ChannelCallback {

    /**
     * code is unused here. A msg containing TIMEOUT-ERROR becomes the fixed retry-later text, and
     * any other msg is embedded in the network-error prefix with the label.
     */
    override fun onError(code: Int, msg: String) {
        try {
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($label)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $msg ($label)"))
            }
        } catch (ex: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($label)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        // Only 24171001 has its code appended to the prefixed text. Other codes follow rawMessage:
        // true keeps msg as is, and false adds the prefix and label.
        when (code) {
            "24171001" -> {
                continuation.resumeWithException(Exception("业务异常 : $msg ($label)_$code"))
            }
            else -> {
                if (rawMessage) {
                    continuation.resumeWithException(Exception(msg))
                } else {
                    continuation.resumeWithException(Exception("业务异常 : $msg ($label)"))
                }
            }
        }
    }

    override fun onData(data: Any?) {
        try {
            // A payload that is neither null nor a SwitchWriteObuInfo fails the cast, so the
            // caller sees the return-data error.
            continuation.resume(data as SwitchWriteObuInfo?)
        } catch (ex: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($label)"))
        }
    }
}
