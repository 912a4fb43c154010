/*
 * Single Handler for the whole process, bound to the main looper, so anything posted through
 * getInstance runs on the UI thread.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainHandler extends Handler {
    private static final MainHandler instance = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return instance;
    }
}
