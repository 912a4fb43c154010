/*
 * Routes toast text or a string resource id to the shared ToastManager instance for display.
 */
package com.solnorix.etccommon.helper

import androidx.annotation.StringRes
import com.solnorix.common.toast.ToastManager

fun showToast(toastStr: String){
    ToastManager.getInstance().show(toastStr)
}

fun showToast(@StringRes resId: Int){
    ToastManager.getInstance().show(resId)
}
