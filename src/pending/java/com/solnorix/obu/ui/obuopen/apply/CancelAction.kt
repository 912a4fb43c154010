package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etccommon.util.TrackerHelper

/**
 * Only records the cancel tap; no navigation happens.
 */
internal class CancelAction(private val listener: NextStepClickListener) : () -> Unit {

    override fun invoke() {
        reportCancel()
    }

    fun reportCancel() {
        TrackerHelper.trackTap(listener.fragment.getPageAlias(), "cancel")
    }
}
