/*
 * Adapts an ApiTask to the ApiCallback interface. Request settings such as URL, host type, result
 * type, encryption and dialogs are read from an ApiSettings. Calling onParamsReady wraps the map
 * in an ApiRequest and executes the task. Each outcome first runs the ApiTask handling in super
 * and then forwards the outcome to the callback.
 */
package com.solnorix.etc.ktx

import android.app.Activity
import com.solnorix.etc.http.ApiHost
import com.solnorix.etc.http.task.ApiRequest
import com.solnorix.etc.http.task.ApiTask
import com.solnorix.etc.http.task.ErrorCode
import com.solnorix.etc.http.task.TaskResult
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ParamsCallback
import com.solnorix.etcunite.settings.ApiCallback
import java.lang.reflect.Type

/**
 * Bridges ApiTask callbacks to an ApiCallback. Code errors go to onBusinessError, status errors to
 * onError, a bare error to reset, and success to onData.
 */
class ChannelRequestTask(
    private val config: ApiSettings,
    private val channelTaskCallback: ApiCallback,
    activity: Activity?
) :
    ApiTask<Any>(activity), ParamsCallback {

    override fun onError(code: ErrorCode) {
        super.onError(code)
        // The error code and message strings are passed as the business error's code and msg.
        channelTaskCallback.onBusinessError(code.code, code.message)
    }

    override fun onError(status: TaskResult.Status) {
        super.onError(status)
        // The status enum's ordinal is passed as httpCode and its name as msg, so callers see the
        // enum constant name, not server text.
        channelTaskCallback.onError(status.ordinal, status.name)
    }

    override fun onError() {
        super.onError()
        // An error with no code or status only resets the callback and delivers no data or error
        // to it.
        channelTaskCallback.reset()
    }

    override fun onSucceed(resultData: Any?) {
        super.onSucceed(resultData)
        channelTaskCallback.onData(resultData)
    }

    /**
     * Each ApiTask setting is taken from the config member of the same name.
     */
    override fun getRemoteServiceAPIUrl(): String? = config.getApiUrl()

    /**
     * The config returns a raw host value, which is wrapped in a new HostType on each call.
     */
    override fun getHostType(): ApiHost.HostType = ApiHost.HostType(config.getHostType())

    override fun getResultType(): Type = config.getResultType()

    override fun isSecuredAction(): Boolean = config.isSecuredAction()

    override fun isShowToast(): Boolean = config.isShowToast()

    override fun isShowProgressDialog(): Boolean = config.isShowProgressDialog()

    override fun onParamsReady(taskParams: Map<String, Any?>) {
        execute(ApiRequest((taskParams)))
    }

    override fun isNoSessionApi(uri: String?): Boolean = config.isNoSessionApi(uri)

    override fun isEncrypt(): Boolean = config.isEncrypt()

    override fun isNewEncrypt(uri: String?): Boolean = config.isNewEncrypt(uri)
}
