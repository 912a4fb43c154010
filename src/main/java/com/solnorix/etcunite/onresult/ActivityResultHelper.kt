/*
 * Starts activities for a result through an OnResultFragment attached to the given activity under
 * a fixed tag. The fragment is created on first use: an existing one with the same tag is reused,
 * otherwise a new one is added. startForResult hands the intent, request code and handler to that
 * fragment.
 */
package com.solnorix.etcunite.onresult

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class ActivityResultHelper(activity: FragmentActivity) {
    private val tag = ActivityResultHelper::class.java.simpleName
    private val fragment = lazy { getOrAddFragment(activity.supportFragmentManager) }

    private val Fragment: OnResultFragment
        get() = fragment.value

    private fun getOrAddFragment(fm: FragmentManager): OnResultFragment {
        return findFragment(fm) ?: OnResultFragment().also {
            // A synchronous commit means the fragment is attached before startWithIntent is called
            // on it, and the commit still works after the activity's state has been saved.
            fm.beginTransaction().add(it, tag)
                .commitNowAllowingStateLoss()
        }
    }

    private fun findFragment(fm: FragmentManager): OnResultFragment? {
        return fm.findFragmentByTag(tag) as OnResultFragment?
    }


    fun startForResult(intent: Intent, requestCode: Int, resultHandler: ResultHandler) {
        Fragment.startWithIntent(intent, requestCode, resultHandler)
    }
}
