/*
 * Bridges an ApiCallback to a coroutine: each callback resumes the stored continuation. On data it
 * resumes with a DeviceInfo, and on network or business errors it resumes with an exception whose
 * message ends with methodName, so the suspended caller sees either a value or a thrown error.
 */
package com.solnorix.etc.channel.biz.terminal

import android.app.Activity
import com.solnorix.etc.channel.bean.DeviceInfo
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TerminalIdCallback(
    private val continuation: Continuation<DeviceInfo?>,
    private val settings: ApiSettings,
    private val methodName: String,
    private val activity: Activity?,
    private val params: Map<String, String>
) : ApiCallback {

    override fun onData(data: Any?) {
        try {
            // Data of another type fails the cast and resumes with a data error instead; null
            // passes through as a null record.
            val deviceInfo = data as DeviceInfo?
            continuation.resume(deviceInfo)
        } catch (e: Exception) {
            continuation.resumeWithException(
                Exception("业务异常 : 返回数据异常 ($methodName)")
            )
        }
    }

    override fun onError(code: Int, msg: String) {
        try {
            // Messages containing TIMEOUT-ERROR get a fixed retry-later message in place of the
            // raw text.
            if (msg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(
                    Exception("网络异常 : 网络延迟，请稍后重新尝试 ($methodName)")
                )
                return
            }

            continuation.resumeWithException(
                Exception("网络异常 : $msg ($methodName)")
            )
        } catch (e: Exception) {
            continuation.resumeWithException(
                Exception("网络异常 : $msg ($methodName)")
            )
        }
    }

    /**
     * Business errors are reported under a different prefix from network errors, with the server's
     * message kept.
     */
    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(
            Exception("业务异常 : $msg ($methodName)")
        )
    }
}
