// Stand-in for the plug-in framework's PluginInterceptApplication (host app side): the Android
// Application base class.
package com.solnorix.phantom.library.proxy;

import android.app.Application;

public class PluginInterceptApplication extends Application {
}
