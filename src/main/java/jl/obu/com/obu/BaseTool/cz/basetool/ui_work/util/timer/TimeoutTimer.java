/*
 * One-shot timeout. start schedules a task after the given delay; when the task fires, the
 * listener receives false and the timer cancels itself. cancel stops any pending task and resets
 * the flag to true.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.timer;

import java.util.Timer;
import java.util.TimerTask;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;

public class TimeoutTimer {
    /**
     * True while idle or pending and false only while the firing callback runs, because cancel
     * sets it back right afterwards.
     */
    private boolean timedOut = true;
    private Timer timer;
    private TimerTask task;
    private TimeoutListener listener = null;

    public interface TimeoutListener {
        void onTimeout(boolean timedOut);
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * The argument goes to Timer.schedule, so it is in milliseconds despite its name. Each call
     * creates a new Timer, so call cancel first to drop an earlier one.
     */
    public void start(long second) {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                timedOut = false;
                if (listener != null) {
                    listener.onTimeout(timedOut);
                }
                TimeoutTimer.this.cancel();
            }
        };
        if (timer != null && task != null) {
            timer.schedule(task, second);
            CzLog.fileLogWithTag("cz", "开始计算超时," + second + "毫秒之后");
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        timedOut = true;
    }
}
