// Stand-in for the host's AsyncTaskUtils: runs work off the main thread on a shared pool.
package com.solnorix.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncTaskUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AsyncTaskUtils() {
    }

    public static void executeRunnableAsync(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
