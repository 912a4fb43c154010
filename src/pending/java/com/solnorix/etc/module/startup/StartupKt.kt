package com.solnorix.etc.module.startup

import android.app.Activity
import android.content.Intent
import com.solnorix.etc.config.EtcConfig
import com.solnorix.etc.ktx.ChannelRequestTask
import com.solnorix.etc.monitor.monitorLog
import com.solnorix.etc.plugins.EtcPublicFun
import com.solnorix.etc.router.Router
import com.solnorix.etc.utils.image.ImageLoadHelper
import com.solnorix.etc.utils.permission.PermissionHelper
import com.solnorix.etc.utils.permission.SimplePermissionCallback
import com.solnorix.etc.widget.ChoosePlateNumberActivity
import com.solnorix.etcunite.EtcUniteConfig

/**
 * Each step installs one hook on the EtcUniteConfig singleton; a hook is absent until its step has
 * run.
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
    EtcUniteConfig.getInstance().setOnlineConfigProvider { s, s2 -> EtcConfig.getParamValue(s, s2) }
}

fun registerTaskFactory() {
    EtcUniteConfig.getInstance().setTaskFactory { taskConfig, taskCallback, activity ->
        ChannelRequestTask(taskConfig, taskCallback, activity)
    }
}

fun registerMonitorLog() {
    EtcUniteConfig.getInstance().setEventLogger { type, message, currentPage, component, keyword ->
        monitorLog(
            type,
            message,
            currentPage,
            component,
            keyword
        )
    }
}

fun registerNavigation() {
    EtcUniteConfig.getInstance().setInitHandler { context, parkInfo ->
        Router.go(context, parkInfo)
    }
    // Errors reported through this handler are dropped.
    EtcUniteConfig.getInstance().setErrorHandler { activity, pageTag, _ ->
        // Nothing to handle.
    }
    EtcUniteConfig.getInstance().setIntentFactory { activity, intentIndex ->
        when (intentIndex) {
            // Only index 166 maps to a screen; any other index yields an empty Intent with no
            // target.
            166 -> Intent(
                activity,
                ChoosePlateNumberActivity::class.java
            )
            else -> Intent()
        }
    }
}

fun configurePlugin() {
    EtcUniteConfig.getInstance()
        .setConfigName("plugin_etc_3.5.37")
    EtcUniteConfig.getInstance().setAppId("app_type_etc_plugin")
    EtcUniteConfig.getInstance().setAppSecret(EtcPublicFun.getInstance().serverEnvStr)
}

fun registerPermissions() {
    EtcUniteConfig.getInstance().setPermissionRequestHandler { activity, tip, permissionRequestCallback, permissions ->
        PermissionHelper.requestWithTip(activity, tip,
            object : SimplePermissionCallback() {
                // A grant reports onPrepare and a denial onFinish, the same mapping the check-only
                // handler below uses.
                override fun grantSuccess(vararg permissions: String) {
                    permissionRequestCallback.onPrepare()
                }

                override fun grantFail(activity: Activity?, vararg permissions: String) {
                    permissionRequestCallback.onFinish()
                }
            },
            *permissions)
    }
    EtcUniteConfig.getInstance()
        .setPermissionHandler { activity, permissionRequestCallback, permissions ->
            if (PermissionHelper.isGranted(activity, *permissions)) {
                permissionRequestCallback.onPrepare()
            } else {
                permissionRequestCallback.onFinish()
            }
        }
}

fun registerImageLoader() {
    EtcUniteConfig.getInstance().setImageLoader { iv, path ->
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
