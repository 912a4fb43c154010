/*
 * Static shortcuts that hand a string resource id or a literal text to the shared ToastManager
 * instance for display.
 */
package com.solnorix.etc.utils;

import com.solnorix.common.toast.ToastManager;

public class ToastUtils {

    public static void showToast(int resId) {
        ToastManager.getInstance().show(resId);
    }

    public static void showToast(String string) {
        ToastManager.getInstance().show(string);
    }

}
