/*
 * A listener that ignores every bridge result; it is the default callback for MiniProgram.open.
 */
package com.solnorix.obu.ui.obuopen.utils

import com.mb.lib.bridge.service.OnInvokeListener

internal object NoopInvokeListener : OnInvokeListener {
    override fun onResult(resultSuccess: Boolean, result: MutableMap<String, String>) {

    }
}
