// Stand-in for the plug-in framework's PhantomUtils (host app side): hands out the host's context.
// Here host and plug-in run in one app: a plug-in activity is its own container and is handed back
// as it is; for any other context the host context is the one the host set, else the application
// context.
package com.solnorix.phantom.communication;

import android.app.Activity;
import android.content.Context;

public final class PhantomUtils {
    private static volatile Context sHostContext;

    private PhantomUtils() {
    }

    /** Called by the host when it loads the plug-in. */
    public static void setHostContext(Context hostContext) {
        sHostContext = hostContext == null ? null : hostContext.getApplicationContext();
    }

    public static Context getHostContext(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        Context host = sHostContext;
        if (host != null) {
            return host;
        }
        if (context != null) {
            Context app = context.getApplicationContext();
            return app != null ? app : context;
        }
        return currentApplication();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
