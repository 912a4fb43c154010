/*
 * Logs a cancel tap under the guide fragment's page alias, when invoked as the Bluetooth prompt's
 * cancel callback.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etccommon.util.trackTap

internal class CancelAction(private val listener: NextStepClickListener) : () -> Unit {

    override fun invoke() {
        reportCancel()
    }

    fun reportCancel() {
        trackTap(listener.fragment.getPageAlias(), "cancel")
    }
}
