/*
 * Lets a FragmentActivity launch for results by finding or adding one OnResultFragment, tagged
 * with this class's simple name, and passing startForResult on to it.
 */
package com.solnorix.etcunite.onresult

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class OnResultHelper(activity: FragmentActivity) {
    private val tag = OnResultHelper::class.java.simpleName
    /**
     * Lazy, so the fragment manager is first touched on the first startForResult call.
     */
    private val fragment: OnResultFragment by lazy { findOrCreateFragment(activity.supportFragmentManager) }

    fun startForResult(intent: Intent, requestCode: Int, resultHandler: ResultHandler) {
        fragment.startWithIntent(intent, requestCode, resultHandler)
    }

    private fun findOrCreateFragment(manager: FragmentManager): OnResultFragment {
        var result = findFragment(manager)
        if (result == null) {
            result = OnResultFragment()
            // commitNow attaches the fragment before startWithIntent runs, and allowing state loss
            // avoids an exception once the activity has saved its state.
            manager
                .beginTransaction()
                .add(result, tag)
                .commitNowAllowingStateLoss()
        }
        return result
    }

    private fun findFragment(manager: FragmentManager): OnResultFragment? =
        manager.findFragmentByTag(tag) as OnResultFragment?
}
