/*
 * Forwards a string resource id or raw text to the shared ToastManager instance.
 */
package com.solnorix.etccommon.util

import com.solnorix.common.toast.ToastManager

fun showToast(resId: Int) {
    ToastManager.getInstance().show(resId)
}

fun showToast(toastStr: String) {
    ToastManager.getInstance().show(toastStr)
}
