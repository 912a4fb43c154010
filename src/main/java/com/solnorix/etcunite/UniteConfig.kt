/*
 * Holds one process-wide set of replaceable hooks and settings, reached through instance or
 * getInstance(), which host code assigns before use. Each hook is a function property, so callers
 * run whatever is stored at call time. Unassigned hooks fall back to defaults. Four of them
 * (taskFactory, signer, permissionRequester, picSelector) throw an Exception, so those must be
 * assigned before their first call.
 */
package com.solnorix.etcunite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.solnorix.etcunite.callback.Listener
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.etcunite.config.ParamsCallback

class UniteConfig private constructor() {
    companion object {
        /**
         * JvmField plus getInstance() expose the same singleton to Java both as a static field and
         * as a method.
         */
        @JvmField
        val instance = UniteConfig()
        fun getInstance() = instance
    }

    var mode = "etc_obu_active"
    var token = ""
    var account = ""
    var taskFactory: (Config, ChannelCallback, Activity?) -> ParamsCallback =
        { _, _, _ -> throw Exception("未初始化taskFactory") }

    var signer: (String, String) -> String =
        { _, _ -> throw Exception("未初始化onlineConfig") }

    var eventReporter: (
        action: String,
        module: String,
        params: Map<String, Any?>,
        shopId: String, truckId: String
    ) -> Unit = { _, _, _, _, _ -> }

    var contextCallback: (context: Context, code: String) -> Unit =
        { _, _ -> }

    var activityCallback: (fragmentActivity: FragmentActivity, tag: String, taskCode: Int) -> Unit =
        { _, _, _ -> }

    var permissionRequester: (
        fragmentActivity: FragmentActivity,
        permission: String, listener: Listener,
        permissions: Array<String>
    ) -> Unit =
        { _, _, _, _ -> throw Exception("未初始化requestPermission") }

    /**
     * By default this reports completion at once by calling onFinish, without requesting anything.
     */
    var permissionCallback: (fragmentActivity: FragmentActivity, listener: Listener, key: Array<String>) -> Unit =
        { _, callBack: Listener, _ -> callBack.onFinish() }

    var imageLoader: (view: ImageView, key: String) -> Unit = { _, _ -> }

    /**
     * By default this returns an empty Intent and ignores both the source activity and the target
     * code.
     */
    var intentFactory: (from: Activity, to: Int) -> Intent = {_, _ -> Intent() }

    /**
     * Stays false until a host supplies its own check.
     */
    var enabledSupplier: () -> Boolean = {
        false
    }

    var picSelector: (fragmentActivity: FragmentActivity, picInfoBean: PicInfoBean, selectCallback: PicSelectCallback) -> Unit =
        { _, _, _ -> throw Exception("未初始化selectPic") }
}
