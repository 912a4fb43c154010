/*
 * Hosts the result screen for activating the new card. On setup it records a deprecated-code
 * tracking event under its page alias, then puts an ActiveCardResultFragment into the shared
 * fragment container layout, which this screen's title and alias wrap.
 */
package com.solnorix.etc.module.cancelcard.apply

import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

/**
 * 激活新卡结果页
 */
class ActiveCardResultActivity : BaseActivity() {

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode(pageAlias)
        addFragment(ActiveCardResultFragment(), R.id.frag_container)
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun getTitleResourceId(): Int {
        return R.string.title_active_result
    }

    override fun getPageAlias(): String? {
        return "myetc_logout_card_newcard_reading-success"
    }

    companion object {
    }
}
