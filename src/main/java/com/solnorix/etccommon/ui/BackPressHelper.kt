package com.solnorix.etccommon.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object BackPressHelper {

    /**
     * check if back press can be handled by
     * any of fragment managed by [fragmentManager]
     *
     * @param fragmentManager fragment manager to find fragments
     * @return true if back press handled by fragment managed by the [fragmentManager] which
     * implement [BackPressHandler], otherwise false.
     */
    fun fragmentManagerHandlesBack(fragmentManager: FragmentManager): Boolean {
        val fragments = fragmentManager.fragments
        if (fragments != null) {
            // Walks from the last fragment to the first, so the most recently added gets the first
            // chance; stops at the first that consumes it. Child fragment managers are not
            // searched.
            for (i in fragments.indices.reversed()) {
                if (fragmentHandlesBack(fragments[i])) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * check if back press can be handled by [FragmentActivity]
     *
     * @param fragmentActivity fragment activity to handle back
     * @return true if back press handled by fragments managed by [fragmentActivity]
     */
    fun activityHandlesBack(fragmentActivity: FragmentActivity): Boolean {
        val supportFragmentManager = fragmentActivity.supportFragmentManager
        return fragmentManagerHandlesBack(supportFragmentManager)
    }

    /**
     * check if back press can be handled by the given [Fragment]
     *
     * @param fragment to handle back
     * @return true if back press handled by the fragment, otherwise false.
     */
    fun fragmentHandlesBack(fragment: Fragment?): Boolean {
        // Hidden fragments and ones with userVisibleHint false are skipped; short-circuit && means
        // onBackPressed is called only when every earlier check passes.
        return (fragment != null
                && fragment.isVisible
                && fragment.userVisibleHint
                && fragment is BackPressHandler
                && fragment.onBackPressed())
    }
}
