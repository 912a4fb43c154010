/*
 * Fragment transaction helpers for adding fragments to a container and popping the back stack. The
 * add helpers commit with commitAllowingStateLoss, so they do not throw after the host has saved
 * its state. startFragment records each entry under the fragment's class name, which backPage can
 * later pass as the name to pop back to.
 */
package com.solnorix.etccommon.helper

import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

fun FragmentActivity.addFragment(fragment: Fragment, frameId: Int) {
    val fragmentManager = supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    // Not added to the back stack, so pressing Back does not remove this fragment.
    transaction.add(frameId, fragment).commitAllowingStateLoss()
}


fun FragmentActivity.startFragment(frameId: Int, newFragment: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.add(frameId, newFragment)
    transaction.addToBackStack(newFragment.javaClass.name)
    transaction.commitAllowingStateLoss()
}

/**
 * Any arguments already on newFragment are replaced by bundle, which defaults to empty; nothing
 * happens without an activity.
 */
fun Fragment.startFragment(frameId: Int, newFragment: Fragment, bundle: Bundle = Bundle()) {
    activity?.apply {
        val transaction = this.supportFragmentManager.beginTransaction()
        newFragment.arguments = bundle
        transaction.add(frameId, newFragment)
        transaction.addToBackStack(newFragment.javaClass.name)
        transaction.commitAllowingStateLoss()
    }
}

fun Fragment.backPage(newFragment: String): Boolean {
    activity?.apply {
        val fragmentManager = this.supportFragmentManager
        // popBackStackImmediate throws once state is saved, so the pop is attempted only before
        // that; every saved-state case returns false.
        val stateSaved = fragmentManager.isStateSaved
        if (stateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return false
        }
        if (!stateSaved) {
            // Flags 0 pops every entry above the one named newFragment and keeps that entry; the
            // result is true only when something was popped.
            if (this.supportFragmentManager.popBackStackImmediate(newFragment, 0)) {
                return true
            }
        }
    }
    return false
}

fun Fragment.popToCurrentFragment(fragmentTag: String, flags: Int): Boolean {
    activity?.apply {
        val fragmentManager = this.supportFragmentManager
        if (fragmentManager != null) {
            if (fragmentManager.backStackEntryCount > 0) {
                if (!fragmentManager.isStateSaved) {
                    // The flags argument decides whether the named entry is removed as well.
                    return fragmentManager.popBackStackImmediate(fragmentTag, flags)
                }
            }
        }
        // Returns true without popping when the back stack is empty or state is saved; false comes
        // only from a missing activity or a pop that did nothing.
        return true
    }
    return false
}
