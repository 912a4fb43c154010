/*
 * Fetches ViewModels scoped to the activity's baseContext when that is itself a FragmentActivity,
 * otherwise to the activity; fragments delegate to their activity.
 */
package com.solnorix.etccommon.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

fun <T : ViewModel> FragmentActivity.getViewModel(modelClass: Class<T>): T {
    val baseContext = baseContext
    if (baseContext is FragmentActivity) {
        return ViewModelProviders.of(baseContext).get(modelClass)
    } else {
        return ViewModelProviders.of(this).get(modelClass)
    }
}

/**
 * Requires an attached fragment, since activity!! throws when it is null.
 */
fun <T : ViewModel> Fragment.getViewModel(modelClass: Class<T>): T = activity!!.getViewModel(modelClass)
