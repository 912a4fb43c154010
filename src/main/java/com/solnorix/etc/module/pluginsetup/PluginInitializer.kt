/*
 * Wires host-app services into the shared UniteConfig singleton so the plugin can sign parameters,
 * create tasks, report errors, navigate, request permissions, load and pick images and read a
 * feature flag. initialize runs the registration functions one after another. Each one assigns
 * lambdas or values to fields of UniteConfig.instance, which is the only state they share. The
 * plugin then calls those lambdas later, with its own arguments.
 */
package com.solnorix.etc.module.pluginsetup

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.solnorix.etc.common.logError
import com.solnorix.etc.config.ConfigManager
import com.solnorix.etc.config.FeatureFlags
import com.solnorix.etc.ktx.ChannelTask
import com.solnorix.etc.module.switchdebit.apply.PicSelectProxyActivity
import com.solnorix.etc.plugins.EtcPublicFun
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.utils.image.ImageLoaderHelper
import com.solnorix.etc.utils.permission.PermissionRequester
import com.solnorix.etc.utils.permission.SimplePermissionCallback
import com.solnorix.etc.widget.ChoosePlateNumberActivity
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.Listener

/**
 * 插件统一初始化入口。
 * 由 [initialize] 依次调用各注册函数。
 */
fun initialize() {
    // Each registration writes different fields of UniteConfig.instance, so no call overwrites a
    // value set by another.
    registerParamValueGetter()
    registerTaskFactory()
    registerMonitorLog()
    registerNavigation()
    configurePlugin()
    registerPermissions()
    registerImageLoader()
    registerPicSelect()
    registerAbtestGuard()
}

/** 参数值获取 */
fun registerParamValueGetter() {
    UniteConfig.instance.signer = ConfigManager::getParamValue
}

/** Task 工厂 */
fun registerTaskFactory() {
    UniteConfig.instance.taskFactory = ::ChannelTask
}

/** 监控日志上报 */
fun registerMonitorLog() {
    // Copying values with toMutableMap hands logError a new map, so the caller's map is not
    // changed by it.
    UniteConfig.instance.eventReporter = { type, res, values, stack, tag ->
        logError(type, res, values.toMutableMap(), stack, tag)
    }
}

/** 导航：路由、页面回调、Intent 工厂 */
fun registerNavigation() {
    UniteConfig.instance.contextCallback = { context, url -> EtcRouter2.openUrl(context, url) }
    // This callback ignores all three arguments and does nothing.
    UniteConfig.instance.activityCallback = { _, _, _ -> }
    // Only request code 166 resolves to the plate-number picker. Any other code gets an empty
    // Intent with no target component.
    UniteConfig.instance.intentFactory = { hostActivity: Activity, requestCode: Int ->
        when (requestCode) {
            // 选择车牌号
            166 -> {
                Intent(hostActivity, ChoosePlateNumberActivity::class.java)
            }

            else -> {
                Intent()
            }
        }
    }
}

/** 插件身份：Mode、Token、Account */
fun configurePlugin() {
    val instance = UniteConfig.instance
    // Mode and token are fixed strings. The account is read from the server environment once, when
    // this runs, so a later environment change is not picked up.
    instance.mode = "plugin_etc_3.6.4"
    instance.token = "app_type_etc_plugin"
    // 服务器环境
    instance.account = EtcPublicFun.getInstance().getServerEnvStr()
}

/** 权限管理 */
fun registerPermissions() {
    // A grant calls onStart and a refusal calls onFinish, so the plugin's Listener reads onStart
    // as "granted".
    UniteConfig.instance.permissionRequester = { hostActivity: FragmentActivity, hint: String, callback: Listener, permissions: Array<String> ->
        PermissionRequester.requestWithTopHint(
            hostActivity, hint,
            object : SimplePermissionCallback() {
                override fun grantSuccess(vararg perms: String?) {
                    callback.onStart()
                }

                override fun grantFail(
                    activity: Activity?,
                    vararg perms: String?,
                ) {
                    callback.onFinish()
                }
            },
            *permissions,
        )
    }

    // Checks only the current grant state without prompting, using the same onStart and onFinish
    // mapping as the requester above.
    UniteConfig.instance.permissionCallback = { hostActivity: FragmentActivity, callback: Listener, permissions: Array<String> ->
        val hasPermissions = PermissionRequester.hasPermissions(
            hostActivity,
            *permissions,
        )
        if (hasPermissions) {
            callback.onStart()
        } else {
            callback.onFinish()
        }
    }
}

/** 图片加载 */
fun registerImageLoader() {
    UniteConfig.instance.imageLoader = { imageView: ImageView, showStr: String -> // 本地路径补全 file:// 前缀
            val fixedUrl =
                if (showStr.startsWith("file://", true) || showStr.startsWith(
                        "http://",
                        true,
                    ) || showStr.startsWith("https://", true)
                ) {
                    showStr
                } else {
                    "file://$showStr"
                }
            ImageLoaderHelper.displayLoading(fixedUrl, imageView)
        }
}

/** 图片选择 */
fun registerPicSelect() {
    UniteConfig.instance.picSelector = { hostActivity, info, callback ->
        PicSelectProxyActivity.start(hostActivity, info, callback)
    }
}

/** AB 实验守卫 */
fun registerAbtestGuard() {
    // Runs on every call, and the flag is read twice, so the logged value and the returned value
    // come from separate reads.
    UniteConfig.instance.enabledSupplier = {
        Log.e(
            "suTongActiveGuide",
            "initAbtestConfig:" + FeatureFlags.ActiveGuideFlag.isActiveGuideEnabled(),
        )
        FeatureFlags.ActiveGuideFlag.isActiveGuideEnabled()
    }
}
