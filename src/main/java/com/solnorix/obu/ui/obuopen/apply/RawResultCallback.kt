/*
 * Turns the outcome of one channel request into a single resumption of the waiting coroutine. Data
 * passes through untouched, while network and business failures become Exceptions whose messages
 * end with desc.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * Bridges ChannelCallback to a coroutine: each outcome resumes the continuation with data or an
 * Exception tagged with desc.
 */
class RawResultCallback(
    private val continuation: Continuation<Any?>,
    private val config: Config?,
    private val desc: String,
    private val raw: Boolean,
    private val activity: Activity?,
    private val params: Map<*, *>
) : ChannelCallback {
    /**
     * For network failures, any errorMsg containing TIMEOUT-ERROR gets a fixed retry-later message
     * in place of the raw text; for example, desc "query" yields "网络异常 : 网络延迟，请稍后重新尝试 (query)".
     */
    override fun onError(errorCode: Int, errorMsg: String) {
        try {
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
            // Data of any type, null included, is handed back as is.
            continuation.resumeWith(Result.success(data))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($desc)"))
        }
    }

    /**
     * Code 24171001 keeps the code appended after desc, so msg "m" with desc "d" gives "业务异常 : m
     * (d)_24171001". Other codes use raw to choose between msg alone and the prefixed form.
     */
    override fun onBusinessError(code: String, msg: String) {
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
