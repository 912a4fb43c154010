/*
 * Delivers a channel request's outcome to a suspended coroutine the same way
 * StringResponseCallback does: a String result on success, otherwise an Exception naming desc.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class StringResultCallback(
    private val continuation: Continuation<Any?>,
    private val config: Config?,
    private val desc: String,
    private val raw: Boolean,
    private val activity: Activity?,
    private val params: Map<*, *>
) : ChannelCallback {
    override fun onError(errorCode: Int, errorMsg: String) {
        try {
            // An errorMsg containing TIMEOUT-ERROR is replaced by a retry-later message, and any
            // other text is kept, so "refused" with desc "d" becomes "网络异常 : refused (d)".
            if (errorMsg.contains("TIMEOUT-ERROR")) {
                continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($desc)"))
            } else {
                continuation.resumeWithException(Exception("网络异常 : $errorMsg ($desc)"))
            }
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $errorMsg ($desc)"))
        }
    }

    override fun onData(data: Any?) {
        try {
            // The non-null assertion and cast make a missing or non-String payload fail into the
            // catch, which reports a returned-data error.
            continuation.resumeWith(Result.success(data!! as String))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($desc)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        // Code 24171001 is always reported with the prefix and the appended code, whatever raw
        // says.
        if ("24171001" == code) {
            continuation.resumeWithException(Exception("业务异常 : $msg ($desc)_$code"))
        } else {
            if (raw) {
                continuation.resumeWithException(Exception(msg))
            } else {
                continuation.resumeWithException(Exception("业务异常 : $msg ($desc)"))
            }
        }
    }

    override fun reset() {
        super.reset()
    }
}
