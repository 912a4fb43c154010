/*
 * Calls a listener every 100 ms on a Timer thread with a running tick count that starts at 1, so
 * the third call, after 300 ms, gets 3; start resets the count.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.tick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送计时：start后每个周期回调一次onTick(第几次, 周期毫秒)，stop后停止
 */
public class SendQueue {
    private static final long INTERVAL = 100;
    private Timer timer;
    private TickListener tickListener;
    private int count;

    public interface TickListener {
        void onTick(int i, long duration);
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public synchronized void start() {
        // Cancelling the previous timer first keeps only one ticking, and a fresh Timer is needed
        // because a cancelled one cannot be reused.
        stop();
        count = 0;
        timer = new Timer("SendQueue");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                count++;
                // Read once, so a listener cleared mid-tick is never called after the null check.
                TickListener listener = tickListener;
                if (listener != null) {
                    listener.onTick(count, INTERVAL);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
