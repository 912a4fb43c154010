/*
 * Holds credentials and host hooks as replaceable function properties, shared through one
 * companion instance. taskFactory, onlineConfigProvider and permissionRequestHandler throw until
 * assigned, so the host must set them before use. The other hooks default to no-ops, an empty
 * Intent, or calling onFinish at once.
 */
package com.solnorix.etcunite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.solnorix.etcunite.callback.LifecycleCallback
import com.solnorix.etcunite.settings.ParamsCallback
import com.solnorix.etcunite.settings.ApiSettings
import com.solnorix.etcunite.settings.ApiCallback

class EtcUniteConfig {
    var configName = "etc_obu_active"

    /**
     * 企业标识
     */
    var appId: String = ""

    /**
     * Empty by default; nothing here checks that it was set.
     */
    var appSecret: String = ""

    /**
     * 主要业务
     */
    var taskFactory: (ApiSettings, ApiCallback, Activity?) -> ParamsCallback = { _, _, _ ->
        throw Exception("未初始化taskFactory")
    }

    /**
     * 在线配置
     */
    var onlineConfigProvider: (String, String) -> String = { _, _ ->
        throw Exception("未初始化onlineConfig")
    }

    /**
     * 日志
     */
    var eventLogger: (eventName: String, eventId: String, data: Map<String, Any>, appId: String, finger: String) -> Unit =
        { _, _, _, _, _ -> }

    /**
     * 初始化
     */
    var initHandler: (Context, String) -> Unit = { _, _ -> }
    /**
     * Defaults to a no-op, so errors are dropped unless a handler is assigned.
     */
    var errorHandler: (FragmentActivity, String, Int) -> Unit = { _, _, _ -> }

    /**
     * 请求权限
     */
    var permissionRequestHandler: (FragmentActivity, String, LifecycleCallback, Array<String>) -> Unit =
        { _, _, _, _ -> throw Exception("未初始化requestPermission") }

    /**
     * 有权限
     */
    var permissionHandler: (FragmentActivity, LifecycleCallback, Array<String>) -> Unit =
        { _, callBack, _ ->
            callBack.onFinish()
        }

    /**
     * 图片加载
     */
    var imageLoader: (ImageView, String) -> Unit =
        { _, _ -> }

    /**
     * intent跳转
     */
    var intentFactory: (Activity, Int) -> Intent =
        { _, _ -> Intent() }

    companion object {
        @JvmField
        val instance: EtcUniteConfig = EtcUniteConfig()
        /**
         * Returns the same object as instance, so an assignment made anywhere is seen by every
         * caller.
         */
        fun getInstance(): EtcUniteConfig {
            return instance
        }
    }
}
