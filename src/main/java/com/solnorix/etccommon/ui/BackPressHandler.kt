/*
 * Lets a fragment consume back presses; returning true means handled here.
 */
package com.solnorix.etccommon.ui

interface BackPressHandler {

    /**
     * 返回事件拦截
     */
    fun onBackPressed(): Boolean
}
