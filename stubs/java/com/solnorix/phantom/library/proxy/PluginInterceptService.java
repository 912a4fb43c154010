// Stand-in for the plug-in framework's PluginInterceptService (host app side): the Android Service
// base class.
package com.solnorix.phantom.library.proxy;

import android.app.Service;

public abstract class PluginInterceptService extends Service {
}
