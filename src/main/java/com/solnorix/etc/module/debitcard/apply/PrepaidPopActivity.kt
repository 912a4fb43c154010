/*
 * Shows a deprecated pay-success pop page with two buttons; each one records a tap event and then
 * finishes the page. The base layout's title bar is hidden, so only the pop content shows. The
 * know button reads a web address from remote config under etc_pre_pay_card_known and opens it
 * only when it is non-empty. The use button just closes the page.
 */
package com.solnorix.etc.module.debitcard.apply

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.config.ConfigManager
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 预付卡弹框页
 */
@Deprecated("使用弹窗代替")
class PrepaidPopActivity : BaseActivity() {

    override fun getTitleResourceId(): Int {
        return R.string.text_title_pay_succeed
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_pre_pop_win_kt
    }

    override fun setupView() {
        super.setupView()
        // The ?. skips hiding when the layout has no title_bar.
        findViewById<LinearLayout>(R.id.title_bar)?.visibility = View.GONE
    }

    override fun registerListeners() {
        super.registerListeners()
        findViewById<TextView>(R.id.tv_go_known)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This tap is tracked under a fixed page name, while the other button uses
                // pageAlias.
                MbTrackHelper.trackTap("prepaid_home", "know_detail")
                val url = ConfigManager.getStringValue("etc_pre_pay_card_known", "")
                if (!TextUtils.isEmpty(url)) {
                    EtcRouter2.openWebUrl(url)
                }
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_go_use)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MbTrackHelper.trackTap(pageAlias, "etc_pre_click_go_use")
                finish()
            }
        })
    }

    /**
     * Used as the page name in the go-use tap event.
     */
    override fun getPageAlias(): String {
        return "etc_pre_paid_pop_view"
    }

    companion object {

    }
}
