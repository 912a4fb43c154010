/*
 * Buffers timestamped steps in memory while writing each to AppLog at once, then appends the
 * buffer to a per-category file under the app's files directory and clears it.
 */
package com.solnorix.etc.utils;

import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.FileLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录一次业务流程的步骤：log 逐条累积，flush 时一并写入日志文件 trace/&lt;category&gt;.log
 */
public class TraceLogger {
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private final String mTag;
    private final String mCategory;
    private final StringBuilder mSteps = new StringBuilder();

    public TraceLogger(String tag, String category) {
        mTag = tag;
        mCategory = category;
    }

    public synchronized void log(String step) {
        AppLog.log(mTag, step);
        // Each line reads HH:mm:ss.SSS, the tag, a colon and the step.
        mSteps.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(mTag).append(": ").append(step).append('\n');
    }

    public synchronized void flush() {
        // An empty buffer skips the file write.
        if (mSteps.length() == 0) {
            return;
        }
        File dir = new File(AppContext.getContext().getFilesDir(), "trace");
        FileLogger.getInstance().appendLog(mCategory + ".log", mSteps.toString(), dir, MAX_FILE_SIZE);
        // Cleared only after the append and under the same lock as log, so a step logged during
        // flush waits and is not lost.
        mSteps.setLength(0);
    }
}
