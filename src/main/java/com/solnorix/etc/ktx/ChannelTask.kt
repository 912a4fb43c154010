/*
 * Bridges a Config and a ChannelCallback into one HttpTask request. handleParams wraps the
 * incoming map in RequestParams and starts execute, and the base class then reads the getters
 * below, each of which delegates straight to config. Every onError and onSucceed override calls
 * super first and only then forwards to the callback.
 */
package com.solnorix.etc.ktx

import android.app.Activity
import com.solnorix.etc.http.host.HostType
import com.solnorix.etc.http.task.ErrorCode
import com.solnorix.etc.http.task.HttpTask
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.http.task.TaskResult
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.etcunite.config.ParamsCallback
import java.lang.reflect.Type

/**
 * Adapts a Config and a ChannelCallback to HttpTask: each request setting is read from config, and
 * results and errors go to the callback after the base class has handled them.
 */
class ChannelTask(
    private val config: Config,
    private val channelTaskCallback: ChannelCallback,
    activity: Activity?
) : HttpTask<Any>(activity), ParamsCallback {

    override fun onError(code: ErrorCode) {
        super.onError(code)
        // A non-numeric code string becomes -1, so the callback always receives an Int: "403"
        // gives 403, "E12" gives -1.
        channelTaskCallback.onError(code.code.toIntOrNull() ?: -1, code.message)
    }

    override fun onError(status: TaskResult.Status) {
        super.onError(status)
        // The status is reported by its enum position and name, so reordering TaskResult.Status
        // changes the numbers the callback sees.
        channelTaskCallback.onError(status.ordinal, status.name)
    }

    override fun onError() {
        super.onError()
        // This error path sends no code or message; it only asks the callback to reset.
        channelTaskCallback.reset()
    }

    override fun onSucceed(t: Any?) {
        super.onSucceed(t)
        channelTaskCallback.onData(t)
    }

    override fun handleParams(taskParams: MutableMap<String, out Any?>) {
        // Each call starts a new request with the given map.
        execute(RequestParams(taskParams))
    }

    override fun getRemoteServiceAPIUrl(): String? {
        return config.getApiUrl()
    }

    override fun getHostType(): HostType? {
        // A new HostType is built from the config value on every call.
        return HostType(config.getHostType())
    }

    override fun getResultType(): Type? {
        return config.getResponseType()
    }

    override fun isSecuredAction(): Boolean {
        return config.isSecuredAction()
    }

    override fun isShowToast(): Boolean {
        return config.isShowToast()
    }

    override fun isShowProgressDialog(): Boolean {
        return config.isShowProgressDialog()
    }

    override fun isNoSessionApi(api: String?): Boolean {
        return config.isNoSessionApi(api)
    }

    override fun isEncrypt(): Boolean {
        return config.isEncrypt()
    }

    override fun isNewEncrypt(api: String?): Boolean {
        return config.isNewEncrypt(api)
    }
}
