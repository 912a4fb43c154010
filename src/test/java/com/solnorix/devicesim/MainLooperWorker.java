package com.solnorix.devicesim;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a blocking SDK call on a worker thread while the test thread (Robolectric's main looper)
 * keeps running what the SDK posts to the main thread, as a host app's UI thread would.
 */
public final class MainLooperWorker {
    private MainLooperWorker() {
    }

    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread worker = new Thread(task, "sdk-caller");
        worker.start();
        while (!task.isDone()) {
            idleMain();
            Thread.sleep(5);
        }
        return task.get();
    }

    /** run what is due on the main looper, a few times to let posted chains settle */
    public static void idleMain() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            GattSim.pause(10);
        }
    }
}
