/*
 * Builds and sends analytics events through MBTracker under the "etc" module. Each function
 * creates a tracker, makes it a tap or exposure event for the given page and element, adds every
 * params map, optionally sets a region, and then calls track(). Any Exception raised along the way
 * is printed and swallowed, so a tracking failure never reaches the caller.
 */
package com.solnorix.etccommon.helper

import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo

/**
 * 点击埋点
 * [page] 页面标识
 * [element] 元素标识
 * [params] 参数
 */
fun trackTap(page: String, element: String, vararg params: Map<String, Any?>) {
    try {
        val tracker = MBTracker.create(TrackerModuleInfo("etc")).tap(page, element)
        // Maps are attached in argument order; passing none sends the event with no extra
        // parameters.
        params.forEach {
            tracker.param(it)
        }
        tracker.track()

    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * 曝光埋点
 * [page] 页面标识
 * [element] 元素标识
 * [region] 区域
 * [params] 参数
 */
fun trackExposure(page: String,
                  element: String,
                  region: String?,
                  vararg params: Map<String, Any?>){
    try {
        val tracker = MBTracker.create(TrackerModuleInfo("etc")).exposure(page, element)
        params.forEach {
            tracker.param(it)
        }
        // A null or empty region is skipped, so the event goes out without one.
        if (!region.isNullOrEmpty()) {
            tracker.region(region)
        }
        tracker.track()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 带区域的点击埋点
 */
fun trackTapWithRegion(
    page: String,
    element: String,
    region: String?,
    vararg params: Map<String, Any?>
){
    try {
        val tracker = MBTracker.create(TrackerModuleInfo("etc")).tap(page, element)
        params.forEach {
            tracker.param(it)
        }
        if (!region.isNullOrEmpty()) {
            tracker.region(region)
        }
        // track() comes last so the params and region set above are already on the event.
        tracker.track()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
