/*
 * Shows the deposit card screen through the layout's DepositCardView and sets up the shared top
 * bar with online style, analytics and a customer service button. After setup it asks the view's
 * presenter to load recharge amounts. Later it forwards every activity result to that same view,
 * so both steps depend on finding the view by the mDcvDepositCard id.
 */
package com.solnorix.etc.module.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solnorix.phantom.plugin.etc.R.id as ViewIds
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.home.prepaid.HomeCardPresenter
import com.solnorix.etc.module.home.ui.DepositCardView
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.utils.loadOnlineStyle
import com.solnorix.etc.widget.EtcCommonTopBar
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.phantom.plugin.etc.R

/**
 * ETC 服务 储值卡 的Activity，内部展示储值卡视图
 *
 */
class DepositHomeActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, bundle: Bundle?) {
            val intent = Intent(activity, DepositHomeActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            activity.startActivity(intent)
        }
    }

    override fun setupView() {
        super.setupView()

        //在线配置
        val onlineConfig = loadOnlineStyle()
        // The style is applied only when one is returned from loadOnlineStyle.
        if (onlineConfig != null) {
            findViewById<EtcCommonTopBar>(ViewIds.v_title_bar).setOnlineConfig(onlineConfig)
        }
        //埋点
        val contextData = hashMapOf<String, Any>()
        contextData.put("Service_Type", 8)
        contextData.put("Service_Scene", "")
        // The page name "recharge_home" is reused by the tap event on the right button, with the
        // same context values.
        MbTrackHelper.trackExposure("recharge_home", "ETCWeChat_Service", "top_area", contextData)
        findViewById<EtcCommonTopBar>(ViewIds.v_title_bar).setRightBtnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                val contextData = hashMapOf<String, Any>()
                contextData.put("Service_Type", 8)
                contextData.put("Service_Scene", "")
                MbTrackHelper.trackTapRegion("recharge_home", "ETCWeChat_Service", "top_area", contextData)
                // This screen calls contactCustomerService with no entry argument, unlike the
                // debit card screen.
                EtcHelper.contactCustomerService(mActivity)
            }
        })

        //手动刷新页面
        var view = findViewById<DepositCardView>(ViewIds.mDcvDepositCard)
        // The lookup is null-guarded, so a layout without this view simply skips the refresh.
        if (view != null) {
            // The cast to a nullable type passes null through, so a view without a presenter skips
            // the load, but a presenter of another type would throw.
            var presenter: HomeCardPresenter? = view.presenter as HomeCardPresenter?
            if (presenter != null) {
                presenter.loadRechargeAmounts()
            }
        }
    }

    /**
     * Results from pages started by the card view arrive at the activity, so they are passed on to
     * the view after the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var view = findViewById<DepositCardView>(ViewIds.mDcvDepositCard)
        if (view != null) {
            view.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun getTitleResourceId(): Int = R.string.btn_deposit_card

    override fun getContentViewLayout(): Int = R.layout.activity_deposit_home
}
