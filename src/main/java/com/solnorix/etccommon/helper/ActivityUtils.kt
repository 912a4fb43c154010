/*
 * Treats a null activity as finishing, so callers skip UI work when the activity is gone.
 */
package com.solnorix.etccommon.helper

import android.app.Activity

object ActivityUtils {
    @JvmStatic
    fun isActivityFinishing(activity: Activity?): Boolean = activity?.isFinishing ?: true
}
