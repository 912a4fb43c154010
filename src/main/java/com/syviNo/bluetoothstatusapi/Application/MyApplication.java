/*
 * Keeps the application context in a static field when the application is created.
 */
package com.syviNo.bluetoothstatusapi.Application;

import android.content.Context;

import com.solnorix.phantom.library.proxy.PluginInterceptApplication;

public class MyApplication extends PluginInterceptApplication {

    private static Context appContext;

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
    }
}
