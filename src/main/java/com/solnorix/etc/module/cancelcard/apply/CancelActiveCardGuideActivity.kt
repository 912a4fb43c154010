/*
 * Hosts the cancellation guide screen. During setup it records a deprecated-code event and builds
 * a CancelActiveCardGuideFragment. It stores in the fragment's arguments whether the device
 * supports NFC, then adds the fragment to the common container.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.os.Bundle
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.addFragment
import com.solnorix.phantom.plugin.etc.R

/**
 * 认识注销指南
 */
class CancelActiveCardGuideActivity : BaseActivity() {

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode(pageAlias)
        val fragment = CancelActiveCardGuideFragment()
        // The key "isSupportNFC" must match the one the fragment reads in registerListener,
        // because getBoolean returns false for a missing key, so a typo would quietly act as no
        // NFC.
        val bundle = Bundle().apply { putBoolean("isSupportNFC", isSupportNFC()) }
        fragment.arguments = bundle
        addFragment(fragment, R.id.frag_container)
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun getTitleResourceId(): Int {
        return R.string.title_cancel_active_guide
    }

    override fun getPageAlias(): String? {
        return "myetc_logout_card_activate"
    }

    companion object {
    }
}
