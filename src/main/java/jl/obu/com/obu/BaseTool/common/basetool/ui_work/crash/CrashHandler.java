/*
 * Process-wide crash hook: init installs the singleton as the default uncaught-exception handler
 * and remembers the previous one. On a crash it writes a heading and the stack trace through
 * LogPrinter, flushes LogFlusher, then hands the exception to the previous handler so normal crash
 * handling still happens.
 */
package jl.obu.com.obu.BaseTool.common.basetool.ui_work.crash;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.LogFlusher;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;

/**
 * 捕获异常，输出crash log
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    private static Thread.UncaughtExceptionHandler defaultHandler;

    private android.content.Context appContext;

    private CrashHandler() {
    }

    public void init(Context context) {
        // The previous handler must be read before this one is installed; calling init a second
        // time would record this handler as its own predecessor.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            saveCrashLog(throwable);
            // Flushing right after printing writes the crash log out before the previous handler
            // runs.
            LogFlusher.getInstance().flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        throwable.printStackTrace();
        // If no earlier handler existed, the exception is only printed here.
        if (null != defaultHandler) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashLog(Throwable throwable) throws IOException, PackageManager.NameNotFoundException {
        LogPrinter.getInstance().print("\u7cfb\u7edf\u9519\u8bef");
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            // The full stack trace is rendered into a string so LogPrinter can log it as a single
            // entry under the tag "error".
            throwable.printStackTrace(pw);

            LogPrinter.getInstance().printWithTag("error", sw.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != sw) {
                sw.close();
            }
            if (null != pw) {
                pw.close();
            }
        }
    }
}
