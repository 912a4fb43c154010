/*
 * Fills the shared EtcUniteConfig singleton with this app's implementations of online parameter
 * lookup, request tasks, error reporting, navigation, plugin identity, permission handling and
 * image loading. init runs each registration once, in a fixed sequence. Each step only assigns
 * values or lambdas onto EtcUniteConfig.instance. Nothing here calls those lambdas; they run
 * later, whenever EtcUniteConfig invokes them.
 */
package com.solnorix.etc.module.startup

import android.app.Activity
import android.content.Intent
import com.solnorix.etc.config.EtcConfig
import com.solnorix.etc.ktx.ChannelRequestTask
import com.solnorix.etc.monitor.reportError
import com.solnorix.etc.plugins.EtcPublicFun
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.utils.image.ImageLoadHelper
import com.solnorix.etc.utils.permission.PermissionHelper
import com.solnorix.etc.utils.permission.SimplePermissionCallback
import com.solnorix.etc.widget.ChoosePlateNumberActivity
import com.solnorix.etcunite.EtcUniteConfig

/**
 * Calling init again reassigns every hook with an equivalent lambda, which replaces the earlier
 * one.
 */
fun init() {
    registerParamGetter()
    registerTaskFactory()
    registerMonitorLog()
    registerNavigation()
    configurePlugin()
    registerPermissions()
    registerImageLoader()
}

fun registerParamGetter() {
    // Every key and default value goes straight to EtcConfig.getParamValue, so online config reads
    // return exactly what it returns.
    EtcUniteConfig.instance.onlineConfigProvider = { key, defValue -> EtcConfig.getParamValue(key, defValue) }
}

fun registerTaskFactory() {
    // Each invocation builds a new ChannelRequestTask from the given config, callback and
    // activity.
    EtcUniteConfig.instance.taskFactory = { taskConfig, taskCallback, activity ->
        ChannelRequestTask(taskConfig, taskCallback, activity)
    }
}

fun registerMonitorLog() {
    // currentPage is passed on as a new mutable map built by toMutableMap, so reportError never
    // receives the caller's own map.
    EtcUniteConfig.instance.eventLogger = { type, message, currentPage, component, keyword ->
        reportError(
            type,
            message,
            currentPage.toMutableMap(),
            component,
            keyword
        )
    }
}

fun registerNavigation() {
    // The park info is opened as a URL through EtcRouter2, using the supplied context.
    EtcUniteConfig.instance.initHandler = { context, parkInfo ->
        EtcRouter2.openUrl(context, parkInfo)
    }
    EtcUniteConfig.instance.errorHandler = { activity, pageTag, _ ->
        // Nothing to handle.
    }
    // Only index 166 maps to a real target, ChoosePlateNumberActivity. Any other index yields an
    // empty Intent with no component.
    EtcUniteConfig.instance.intentFactory = { activity, intentIndex ->
        when (intentIndex) {
            166 -> Intent(
                activity,
                ChoosePlateNumberActivity::class.java
            )
            else -> Intent()
        }
    }
}

fun configurePlugin() {
    // appSecret is read from EtcPublicFun once, when configurePlugin runs, so later changes to
    // that value are not picked up.
    EtcUniteConfig.instance.configName = "plugin_etc_3.5.37"
    EtcUniteConfig.instance.appId = "app_type_etc_plugin"
    EtcUniteConfig.instance.appSecret = EtcPublicFun.getInstance().serverEnvStr
}

fun registerPermissions() {
    // The tip is shown through PermissionHelper before requesting. The callback gets onPrepare on
    // grant and onFinish on denial.
    EtcUniteConfig.instance.permissionRequestHandler = { activity, tip, permissionRequestCallback, permissions ->
        PermissionHelper.requestWithTip(activity, tip,
            object : SimplePermissionCallback() {
                override fun grantSuccess(vararg permissions: String) {
                    permissionRequestCallback.onPrepare()
                }

                override fun grantFail(activity: Activity?, vararg permissions: String) {
                    permissionRequestCallback.onFinish()
                }
            },
            *permissions)
    }
    // Checks without requesting: onPrepare when PermissionHelper.isGranted reports the permissions
    // granted, otherwise onFinish.
    EtcUniteConfig.instance.permissionHandler = { activity, permissionRequestCallback, permissions ->
            if (PermissionHelper.isGranted(activity, *permissions)) {
                permissionRequestCallback.onPrepare()
            } else {
                permissionRequestCallback.onFinish()
            }
        }
}

fun registerImageLoader() {
    EtcUniteConfig.instance.imageLoader = { iv, path ->
        var imageLoadPath = path
        if (imageLoadPath.startsWith("file://", true).not()
            && imageLoadPath.startsWith("http://", true).not()
            && imageLoadPath.startsWith("https://", true).not()
        ) {
            imageLoadPath = "file://${path}"
        }
        ImageLoadHelper.loadLoading(imageLoadPath, iv)
    }
}
