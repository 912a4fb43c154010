/*
 * Offers a back press to an activity's fragments and stops at the first one that handles it; false
 * means none did.
 */
package com.solnorix.etccommon.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

fun FragmentManager.dispatchBackPressed(): Boolean {
  val fragments = fragments
  if (fragments == null) return false
  // Walks from the end of the list, so later fragments are offered the press first.
  for (i in fragments.indices.reversed()) {
    val child = fragments[i]
    if (child.dispatchBackPressed()) {
      return true
    }
  }

  return false
}

fun FragmentActivity.dispatchBackPressed(): Boolean {
  val fragmentManager = supportFragmentManager
  return fragmentManager.dispatchBackPressed()
}

fun Fragment?.dispatchBackPressed(): Boolean {
  if (this == null) return false
  // && short-circuits, so onBackPressed runs only on a visible, user-visible BackPressHandler.
  return isVisible && userVisibleHint && this is BackPressHandler && onBackPressed()
}
