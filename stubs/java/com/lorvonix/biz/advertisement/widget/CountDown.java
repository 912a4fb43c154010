// Stand-in for the maker's advertisement library CountDown: counts down once a second on the
// main thread.
package com.lorvonix.biz.advertisement.widget;

import android.os.Handler;
import android.os.Looper;

public class CountDown {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public interface Callback {
        void onCount(CountDown countDown, int count);

        void onFinish(CountDown countDown);
    }

    /** Reports count, count - 1, ... 1 a second apart, then finishes a second later. */
    public void start(final Callback callback, final int count) {
        stop();
        tick = new Runnable() {
            private int left = count;

            @Override
            public void run() {
                if (left <= 0) {
                    tick = null;
                    callback.onFinish(CountDown.this);
                    return;
                }
                callback.onCount(CountDown.this, left--);
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(tick);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
