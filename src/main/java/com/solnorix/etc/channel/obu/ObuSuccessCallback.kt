/*
 * Lets a coroutine await the OBU success report through ApiCallback. The continuation receives
 * either an optional UpdateSuccess or a tagged Exception built from the error code path. settings,
 * activity and params are kept as constructor fields, but nothing in this class reads them.
 */
package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ObuSuccessCallback(
    private val continuation: Continuation<UpdateSuccess?>,
    private val settings: ApiSettings,
    private val tag: String,
    private val activity: Activity?,
    private val params: Map<String, Any?>
) : ApiCallback {

    /**
     * Only a msg containing TIMEOUT-ERROR gets the fixed retry text. The code parameter is never
     * examined.
     */
    override fun onError(code: Int, msg: String) {
        try {
            if (msg.contains("TIMEOUT-ERROR")) {
                return continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
            }
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
        }
    }

    override fun onBusinessError(code: String, msg: String) {
        continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
    }

    override fun onData(o: Any?) {
        try {
            // Because the cast target is nullable, a null reply counts as success and resumes with
            // null. Other unexpected types fall into the catch.
            continuation.resume(o as UpdateSuccess?)
        } catch (e: Exception) {
            continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
        }
    }
}
