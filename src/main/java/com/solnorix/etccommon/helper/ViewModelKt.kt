/*
 * Fetches ViewModels through ViewModelProviders. When baseContext is itself a FragmentActivity,
 * that outer activity's store is used instead of this one, so both resolve to the same instance.
 */
package com.solnorix.etccommon.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

fun <T : ViewModel> FragmentActivity.getViewModel(modelClass: Class<T>): T {
    return if (baseContext is FragmentActivity) {
        ViewModelProviders.of(baseContext as FragmentActivity).get(modelClass)
    } else {
        ViewModelProviders.of(this).get(modelClass)
    }
}

fun <T : ViewModel> Fragment.getViewModel(modelClass: Class<T>): T {
    // Throws if the fragment is not attached to an activity.
    return this.activity!!.getViewModel(modelClass)
}
