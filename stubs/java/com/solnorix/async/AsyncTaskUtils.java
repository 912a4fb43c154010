// Stand-in for the host's AsyncTaskUtils: runs work off the main thread on a shared pool.
package com.solnorix.async;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stand.HttpPost;

public final class AsyncTaskUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AsyncTaskUtils() {
    }

    /** Runs the work on the pool; the returned task is the handle callers keep. */
    public static AsyncTask<Void, Void, Void> executeRunnableAsync(final Runnable runnable) {
        HttpPost.PENDING.incrementAndGet();
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    runnable.run();
                } finally {
                    HttpPost.PENDING.decrementAndGet();
                }
                return null;
            }
        }.executeOnExecutor(EXECUTOR);
    }
}
