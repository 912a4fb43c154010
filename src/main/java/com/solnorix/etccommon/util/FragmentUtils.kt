/*
 * Extension helpers that add fragments to a container with commitAllowingStateLoss and pop back to
 * a named back stack entry. startFragment names each entry after the new fragment's class name, so
 * backPage takes that same class name to return to it.
 */
@file:JvmName("FragmentUtils")

package com.solnorix.etccommon.util

import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Fragment 相关的常用操作
 */

/** 添加fragment到frameId对应的容器 */
fun FragmentActivity.addFragment(fragment: Fragment, frameId: Int) {
    // No back stack entry is added, so Back does not remove this fragment.
    supportFragmentManager.beginTransaction()
            .add(frameId, fragment)
            .commitAllowingStateLoss()
}

/** 添加fragment并加入回退栈 */
fun FragmentActivity.startFragment(frameId: Int,
                                   newFragment: Fragment) {
    supportFragmentManager.beginTransaction()
            .add(frameId, newFragment)
            .addToBackStack(newFragment::class.java.name)
            .commitAllowingStateLoss()
}

/** 设置参数后添加fragment并加入回退栈 */
fun Fragment.startFragment(frameId: Int,
                           newFragment: Fragment,
                           bundle: Bundle) {
    activity?.let { activity ->
        activity.supportFragmentManager.beginTransaction().apply {
            // Arguments are set before the add. The whole call does nothing when the fragment has
            // no activity.
            newFragment.arguments = bundle
            add(frameId, newFragment)
            addToBackStack(newFragment::class.java.name)
        }.commitAllowingStateLoss()
    }
}

/** 回退到指定名称的回退栈记录，成功时返回true */
fun Fragment.backPage(newFragment: String): Boolean {
    activity?.let { activity ->

        val supportFragmentManager = activity.supportFragmentManager
        val isStateSaved = supportFragmentManager.isStateSaved
        // With the state saved, this function returns false on every API level, since popping then
        // would throw.
        if (isStateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return false
        }
        if (!isStateSaved) {
            // Flag 0 pops every entry above the named one and keeps that entry on top. The call
            // returns false if no entry has that name.
            if (supportFragmentManager.popBackStackImmediate(newFragment, 0))
                return true
        }
    }
    return false
}
