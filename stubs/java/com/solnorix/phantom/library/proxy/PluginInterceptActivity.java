// Stand-in for the plug-in framework's PluginInterceptActivity (host app side): the base of the
// plug-in's activities; here the plug-in runs as the app, so it is the Android base class.
package com.solnorix.phantom.library.proxy;

import androidx.fragment.app.FragmentActivity;

public class PluginInterceptActivity extends FragmentActivity {
}
