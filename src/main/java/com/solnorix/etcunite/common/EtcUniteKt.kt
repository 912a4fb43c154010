/*
 * Forwards configuration lookups, environment-dependent URLs, event reporting, navigation,
 * permission requests, image loading, intent creation and the debug switch to callbacks stored on
 * the UniteConfig singleton, so the host app supplies the behaviour. The permission requests also
 * have suspending forms that turn the Listener callback into a Boolean result, and activity
 * results go through OnResultHelper instead.
 */
@file:JvmName("EtcUniteKt")

package com.solnorix.etcunite.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.Listener
import com.solnorix.etcunite.onresult.OnResultHelper
import com.solnorix.etcunite.onresult.ResultHandler
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 业务配置
 */
val isEtcPlugin: Boolean
    get() = UniteConfig.instance.token == "app_type_etc_plugin"

/**
 * Both flags compare the configured token to different fixed strings, so at most one of them can
 * be true.
 */
val isEtcManager: Boolean
    get() = UniteConfig.instance.token == "app_type_etc_manager"

/**
 * 根据变体选择url地址
 */
fun selectUrl(proUrl: String, qaUrl: String, devUrl: String): String {
    // Any account value other than QA or DEV, including an unknown one, selects the production
    // URL.
    return when (UniteConfig.instance.account) {
        "QA" -> qaUrl
        "DEV" -> devUrl
        else -> proUrl
    }
}

/**
 * 获取配置参数
 */
fun getConfigValue(key: String, default: String): String {
    // The cast fails at runtime unless signer returns a String.
    return UniteConfig.instance.signer(key, default) as String
}

/**
 * 事件崩溃上报
 */
fun reportEvent(type: String,
                res: String = "",
                values: Map<String, Any?> = hashMapOf(),
                exceptionStack: String = "",
                tag: String = "") {
    UniteConfig.instance.eventReporter(
        type,
        res,
        values,
        exceptionStack,
        tag
    )
}

fun openUrl(context: Context, url: String) {
    UniteConfig.instance.contextCallback(context, url)
}

fun showPage(activity: FragmentActivity, pageTag: String, index: Int) {
    UniteConfig.instance.activityCallback(activity, pageTag, index)
}

/**
 * 获取权限，带提示语
 */
fun requestPermissionsWithTip(activity: FragmentActivity, tip: String, params: Array<String>, callBack: Listener) {
    UniteConfig.instance.permissionRequester(activity, tip, callBack, params)
}

/**
 * 获取权限，带提示语 协程，是否获取成功
 */
suspend fun awaitPermissionsWithTip(activity: FragmentActivity,
                                    tip: String,
                                    params: Array<String>): Boolean = suspendCoroutine { cont ->
    requestPermissionsWithTip(activity, tip, params, object : Listener {
        // onStart counts as granted and resumes with true, and onFinish counts as refused; the
        // Listener must fire only one of them, because a continuation can resume just once.
        override fun onStart() {
            cont.resume(true)
        }

        override fun onFinish() {
            cont.resume(false)
        }
    })
}

fun requestPermissions(activity: FragmentActivity, params: Array<String>, callBack: Listener) {
    UniteConfig.instance.permissionCallback(activity, callBack, params)
}

/**
 * This works like awaitPermissionsWithTip but has no tip and goes through permissionCallback.
 */
suspend fun awaitPermissions(activity: FragmentActivity, params: Array<String>): Boolean = suspendCoroutine { cont ->
    requestPermissions(activity, params, object : Listener {
        override fun onStart() {
            cont.resume(true)
        }

        override fun onFinish() {
            cont.resume(false)
        }
    })
}

/**
 * url加载
 */
fun ImageView.show(url: String) {
    UniteConfig.instance.imageLoader(this, url)
}

/**
 * 获取Activity使用的Intent
 */
fun getActivityIntent(activity: Activity, type: Int): Intent {
    // The factory's result is cast to Intent, and type is passed through unchanged.
    return UniteConfig.instance.intentFactory(activity, type) as Intent
}

/**
 * The launch is handed to an OnResultHelper bound to this activity, not to UniteConfig.
 */
fun FragmentActivity.startWithIntent(intent: Intent, requestCode: Int, resultHandler: ResultHandler) {
    OnResultHelper(this).startForResult(intent, requestCode, resultHandler)
}

/**
 * 是否开启调试参数
 */
fun isDebugMode(): Boolean {
    // Debug mode is whatever enabledSupplier returns, cast to Boolean.
    return UniteConfig.instance.enabledSupplier() as Boolean
}
