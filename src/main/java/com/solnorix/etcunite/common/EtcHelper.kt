package com.solnorix.etcunite.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.solnorix.etcunite.EtcUniteConfig
import com.solnorix.etcunite.callback.LifecycleCallback
import com.solnorix.etcunite.onresult.ActivityResultHelper
import com.solnorix.etcunite.onresult.ResultHandler
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// 模块业务非业务配置获取入口

/**
 * Java and Kotlin callers reach these as EtcHelper.x, so they live in one object; the
 * same-named top-level functions in EtcUniteKt.kt read UniteConfig.
 */
object EtcHelper {

/**
 * 是否为对外etc 统一处理
 */
fun isEtcPlugin(): Boolean = EtcUniteConfig.instance.appId == "app_type_etc_plugin"

/**
 * 是否为etc 管家应用
 */
fun isEtcManager(): Boolean = EtcUniteConfig.instance.appId == "app_type_etc_manager"

/**
 * 按当前环境（PRO / QA / DEV）选择地址，其他环境使用正式地址
 */
fun selectUrl(proUrl: String, qaUrl: String, devUrl: String): String {
    // baseUrl starts as proUrl, so any appSecret other than exactly "PRO", "QA" or "DEV" (e.g.
    // "qa" or "") falls back to the production address.
    var baseUrl = proUrl
    // The environment name is read from appSecret, and the match below is exact and
    // case-sensitive.
    val env = EtcUniteConfig.instance.appSecret
    when {
        env.equals("PRO") -> baseUrl = proUrl
        env.equals("QA") -> baseUrl = qaUrl
        env.equals("DEV") -> baseUrl = devUrl
    }
    return baseUrl
}

/**
 * 获取可配置的值
 * @param key 需要获取的配置key
 * @param default 默认值
 * @return 实际值
 */
@JvmStatic
fun getConfigValue(key: String, default: String): String {
    return EtcUniteConfig.instance.onlineConfigProvider(key, default)
}

/**
 * 事件记录
 * @param type 事件类型
 * @param res 子模块名称
 * @param values 扩展信息
 * @param exceptionStack 异常栈
 * @param tag 日志标签
 */
fun reportEvent(type: String, res: String = "", values: Map<String, Any> = hashMapOf(), exceptionStack: String = "", tag: String = "") {
    EtcUniteConfig.instance.eventLogger(type, res, values, exceptionStack, tag)
}

/**
 * 打开Url
 * @param context 页面上下文
 * @param url 需要打开的地址
 */
fun openUrl(context: Context, url: String) {
    EtcUniteConfig.instance.initHandler(context, url)
}

/**
 * 打开页面
 * @param activity 页面上下文
 * @param pageTag 需要打开的页面标识
 * @param requestCode 页面请求码
 */
fun openPage(activity: FragmentActivity, pageTag: String, requestCode: Int) {
    EtcUniteConfig.instance.errorHandler(activity, pageTag, requestCode)
}

/**
 * 运行时权限请求
 * @param activity 页面上下文
 * @param tip 权限申请信息提示
 * @param params 权限值
 * @param callBack 结果通知
 */
fun requestPermissionsWithTip(activity: FragmentActivity, tip: String, params: Array<String>, callBack: LifecycleCallback) {
    EtcUniteConfig.instance.permissionRequestHandler(activity, tip, callBack, params)
}

/**
 * 获取Intent
 * @param activity 页面上下文
 * @param type 内容类型
 */
fun createIntent(activity: Activity, type: Int): Intent {
    return EtcUniteConfig.instance.intentFactory(activity, type)
}

/**
 * 运行时权限请求
 */
internal fun requestPermissions(activity: FragmentActivity, params: Array<String>, callBack: LifecycleCallback) {
    EtcUniteConfig.instance.permissionHandler(activity, callBack, params)
}

/**
 * 运行时权限请求 挂起函数
 */
internal suspend fun requestPermissionsWithTipSuspend(activity: FragmentActivity, tip: String, params: Array<String>): Boolean {
    // The handler must call exactly one of onPrepare or onFinish. A second call makes resume throw
    // IllegalStateException, and no call leaves the caller suspended forever.
    return suspendCoroutine {
        requestPermissionsWithTip(activity, tip, params, object : LifecycleCallback{
            override fun onPrepare() {
                // onPrepare resumes with true and onFinish resumes with false.
                it.resume(true)
            }

            override fun onFinish() {
                it.resume(false)
            }
        })
    }
}

/**
 * 运行时权限请求 挂起函数
 */
internal suspend fun requestPermissionsSuspend(activity: FragmentActivity, params: Array<String>): Boolean {
    // Same rule as above: exactly one of onPrepare or onFinish must be called, or the caller stays
    // suspended or resume throws.
    return suspendCoroutine {
        requestPermissions(activity, params, object : LifecycleCallback{
            override fun onPrepare() {
                it.resume(true)
            }

            override fun onFinish() {
                it.resume(false)
            }
        })
    }
}
}

/**
 * 在当前ImageView中加载图片
 * @param url 图片地址
 */
fun ImageView.loadImage(url: String) {
    EtcUniteConfig.instance.imageLoader(this, url)
}

/**
 * 启动页面并处理返回结果
 */
fun FragmentActivity.startActivityForResult(intent: Intent, requestCode: Int, resultHandler: ResultHandler) {
    // A new ActivityResultHelper is created for each call and bound to this activity.
    ActivityResultHelper(this).startForResult(intent, requestCode, resultHandler)
}
