/*
 * Keeps the application Context in a static field, which BaseApplication.onCreate fills at
 * startup.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.context;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
