/*
 * Hosts DebitCardFragment in frag_container and sets up the shared top bar. It applies an optional
 * online style, logs an exposure event when the screen opens, and gives the right button a handler
 * that logs a tap and opens customer service. start forwards the caller's bundle as extras on this
 * activity's intent.
 */
package com.solnorix.etc.module.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solnorix.phantom.plugin.etc.R.id as ViewIds
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.home.ui.DebitCardFragment
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.utils.loadOnlineStyle
import com.solnorix.etc.widget.EtcCommonTopBar
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

/**
 * ETC 服务 交通储蓄卡 的Activity，内部展示 DebitCardFragment
 *
 */

class DebitCardHomeActivity : BaseActivity() {
    companion object {
        /**
         * Extras are copied only when bundle is non-null, and the activity is started from the
         * given activity.
         */
        fun start(activity: Activity, bundle: Bundle?) {
            val intent = Intent(activity, DebitCardHomeActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            activity.startActivity(intent)
        }
    }

    override fun setupView() {
        super.setupView()
        addFragment(DebitCardFragment(), R.id.frag_container)
        //在线配置
        val onlineConfig = loadOnlineStyle()
        // The online style is applied only when loadOnlineStyle returns a value; otherwise the bar
        // keeps its layout defaults.
        if (onlineConfig != null) {
            findViewById<EtcCommonTopBar>(ViewIds.v_title_bar).setOnlineConfig(onlineConfig)
        }
        //埋点
        val contextData = hashMapOf<String, Any>()
        // Exposure and tap events send the same page name, module, region and context values, so
        // the two events line up.
        contextData.put("Service_Type", 8)
        contextData.put("Service_Scene", "")
        MbTrackHelper.trackExposure("creditcard_home", "ETCWeChat_Service", "top_area", contextData)
        // Each press builds a fresh context map, logs the tap, then opens customer service with
        // the "cardmanager" entry.
        findViewById<EtcCommonTopBar>(ViewIds.v_title_bar).setRightBtnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                val contextData = hashMapOf<String, Any>()
                contextData.put("Service_Type", 8)
                contextData.put("Service_Scene", "")
                MbTrackHelper.trackTapRegion(
                        "creditcard_home",
                        "ETCWeChat_Service",
                        "top_area",
                        contextData
                )
                EtcHelper.openCustomerService(mActivity, "cardmanager")
            }
        })
    }

    override fun getTitleResourceId(): Int = R.string.btn_debit_card

    override fun getContentViewLayout(): Int = R.layout.activity_debit_card_home
}
