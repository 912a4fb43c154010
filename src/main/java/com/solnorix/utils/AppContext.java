/*
 * Static holder for a Context. getContext returns null until init is called, and returns null
 * again after init(null).
 */
package com.solnorix.utils;

import android.content.Context;

/**
 * 插件内全局 Context，由宿主启动插件时设置
 */
public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    /**
     * Keeps the application context, so no activity is held.
     */
    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
