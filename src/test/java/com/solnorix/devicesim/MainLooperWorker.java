package com.solnorix.devicesim;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a blocking SDK call on a worker thread while the test thread (Robolectric's main looper)
 * keeps running what the SDK posts to the main thread, as a host app's UI thread would.
 */
public final class MainLooperWorker {
    private MainLooperWorker() {
    }

    /** the call's answer; it must return within 60 s (longer than any SDK's own time-out) */
    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread worker = new Thread(task, "sdk-caller");
        worker.start();
        long end = System.currentTimeMillis() + 60000;
        while (!task.isDone()) {
            if (System.currentTimeMillis() > end) {
                fail("the call did not return");
            }
            idleMain();
            Thread.sleep(5);
        }
        // what the call posted to the main thread runs next, as on a host app's UI thread
        idleMain();
        return task.get();
    }

    /** run what is due on the main looper */
    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
