/*
 * Runs posted tasks one at a time, in order, on one background looper thread that starts when the
 * class loads, and lets a caller wait for earlier tasks.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 后台工作线程：日志写文件等耗时任务依次在此线程执行
 */
public class LogFlusher {
    private static final LogFlusher instance = new LogFlusher();
    private final Handler handler;

    private LogFlusher() {
        HandlerThread thread = new HandlerThread("LogFlusher");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static LogFlusher getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** 等待已提交的任务执行完（最多1秒） */
    public void flush() {
        // The marker task goes in behind every task already queued, so the latch opens only after
        // those tasks have run.
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            // Gives up after one second even if the queue has not drained, and does not report it.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
