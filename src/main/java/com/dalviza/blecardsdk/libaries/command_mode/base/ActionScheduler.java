/*
 * Holds one process-wide cached thread pool on which SDK tasks run. Its threads are daemon threads
 * named CardBleSDK plus a rising number, so they do not keep the JVM from exiting.
 */
package com.dalviza.blecardsdk.libaries.command_mode.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK任务线程池：execute执行一个接口任务，post执行任务中的子步骤（可与外层任务并行等待）
 */
public class ActionScheduler {
    private static final ActionScheduler instance = new ActionScheduler();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CardBleSDK #" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    });

    public static ActionScheduler getInstance() {
        return instance;
    }

    /**
     * Both execute and post hand work to the same pool. A cached pool starts a new thread when
     * none is idle, so a sub-step passed to post can run while its parent task blocks waiting for
     * it.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
