/*
 * Holds device writes back until the app's write callback has returned. take queues the write and
 * raises a depth counter, so a take called from inside the callback nests. Only the outermost take
 * hands all queued writes to the device executor, in order.
 */
package com.solnorix.devicesim;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A device answers after its write result: the writes taken while the app's write callbacks run go to
 * the device once the outermost callback has returned, with those the app made from inside it, in
 * their order.
 */
final class WritesAfterCallback {
    private final Executor device;
    private final List<Runnable> writes = new ArrayList<>();
    private int callbacks;

    WritesAfterCallback(Executor device) {
        this.device = device;
    }

    /** takes the write, runs the app's write callback, then hands the writes on if it was the outermost */
    void take(Runnable write, Runnable appCallback) {
        synchronized (writes) {
            writes.add(write);
            callbacks++;
        }
        try {
            appCallback.run();
        } finally {
            // In finally, so a throwing callback still lowers the depth and flushes the queue.
            synchronized (writes) {
                if (--callbacks == 0) {
                    writes.forEach(device::execute);
                    writes.clear();
                }
            }
        }
    }
}
