/*
 * Bridge screen with no title and no work of its own. Setup records a deprecated-code event.
 * Whenever analyseTransData receives a non-null intent, it opens the ETC service route with the
 * service tab selected, in the current context.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.content.Intent
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 注销卡流程兼容页，收到 intent 后跳转到 ETC 服务页
 */
class CancelHomeCompatibleActivity : BaseActivity() {

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bridge
    }

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("CancelHomeCompatibleActivity")
    }

    override fun getTitleResourceId(): Int {
        return 0
    }

    override fun analyseTransData(intent: Intent?) {
        intent?.apply {
            // The intent's extras are ignored; the redirect depends only on the intent being
            // non-null.
            EtcRouter2.openUrlInCurrent("ymm://etc/etc_service?tab=service")
        }

    }

    companion object {
    }
}
