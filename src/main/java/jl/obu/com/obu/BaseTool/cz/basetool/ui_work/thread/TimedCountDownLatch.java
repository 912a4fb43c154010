/*
 * A countdown latch whose awaitOrTimeout polls a mirrored counter instead of blocking, and throws
 * once a TimeoutTimer reports that the allowed time has passed. countDown lowers both the
 * superclass count and the mirror under the object's lock, while the waiting thread checks the
 * mirror every 10 ms and the timer's listener sets timedOut.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread;

import java.util.concurrent.CountDownLatch;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.timer.TimeoutTimer;

/** 倒数计数器，比CountDownLatch多了设置超时时间的功能。 */
public class TimedCountDownLatch extends CountDownLatch {

    private boolean timedOut = false;
    private long timeoutMillis = 5000;
    /**
     * Mirror of the latch count, volatile so that the polling loop in awaitOrTimeout sees
     * decrements made on other threads.
     */
    private volatile int count = 0;

    private final TimeoutTimer waiter = new TimeoutTimer();

    public TimedCountDownLatch(int count) {
        super(count);
        timedOut = false;
        this.count = count;
    }

    public TimedCountDownLatch(int count, long timeoutMillis) {
        this(count);
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public synchronized void countDown() {
        super.countDown();
        count--;
    }

    public int currentCount() {
        return count;
    }
    /**
     * 等待计数归零，超时则抛出异常
     */
    public void awaitOrTimeout() throws Exception {
        // When the latch has already reached zero, this returns at once and no timer is started.
        if (getCount() <= 0)
            return;
        waiter.setListener(new TimeoutTimer.TimeoutListener() {
            @Override
            public void onTimeout(boolean timeOut) {
                timedOut = true;
            }
        });
        // 开始计时
        waiter.start(timeoutMillis);
        CzLog.fileLogWithTag("cz", "当前线程：" + Thread.currentThread().getName() + " 等待业务让其它线程执行,count = " + count);
        // With count 2 and the default 5000 ms, two countDown calls from other threads end this
        // loop within about 10 ms. Otherwise the loop ends when the timer sets timedOut, and the
        // method then throws.
        while (currentCount() != 0) {
            if (timedOut) {
                break;
            }
            // 让出 cpu 控制权给其它线程，休眠 10 毫秒
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 取消计时器
        waiter.cancel();
        if (timedOut) {
            throw new Exception("接口请求超时，请检查设备连接状态。。。");
        }
    }
}
