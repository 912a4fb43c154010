/*
 * Base Application for the program. In onCreate it publishes itself statically, gets an
 * AppComponent from the subclass, initialises logging and crash handling, and finally runs the
 * startup listener's onStart.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.application;

import android.app.Application;

import com.solnorix.phantom.library.proxy.PluginInterceptApplication;

import jl.obu.com.obu.BaseTool.common.basetool.ui_work.crash.CrashHandler;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.context.ContextHolder;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.application.startup.StartupListener;

public abstract class BaseApplication extends PluginInterceptApplication {

    public static Application app;
    public static AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static app reference and ContextHolder are set before any helper runs, so code those
        // helpers call can already reach the application.
        app = this;
        ContextHolder.setAppContext(this);
        appComponent = createHelper();
        LogPrinter.getInstance().init(this, null);
        CrashHandler.getInstance().init(this);
        createComponent().onStart();
    }

    /**
     * The default listener does nothing; a subclass overrides this to run startup work once
     * logging and crash handling are set up.
     */
    public StartupListener createComponent() {
        return new StartupListener() {
            @Override
            public void onStart() {

            }
        };
    }

    public abstract AppComponent createHelper();
}
