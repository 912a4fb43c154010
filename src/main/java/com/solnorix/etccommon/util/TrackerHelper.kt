/*
 * Builds a tap event for a page and element under the "etc" tracker module, adds each parameter
 * map in order, sends it, and only prints any exception thrown along the way.
 */
package com.solnorix.etccommon.util

import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo

fun trackTap(page: String, element: String, vararg params: Map<String, Any>) {
    try {
        val track = MBTracker.create(TrackerModuleInfo("etc")).tap(page, element)
        if (params.isNotEmpty()) {
            for (param in params) {
                track.param(param)
            }
        }
        track.track()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
