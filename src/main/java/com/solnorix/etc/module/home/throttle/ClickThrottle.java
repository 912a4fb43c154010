/*
 * Reports whether more than ten minutes (600000 ms) have passed since the previous call. The first
 * call returns true because the stored time starts at 0.
 */
package com.solnorix.etc.module.home.throttle;

/**
 * 节流工具
 */
public class ClickThrottle {

    private long lastClickTime = 0L;

    /**
     * 距上次调用是否已超过十分钟
     */
    public boolean isIntervalElapsed() {
        boolean isIntervalElapse;
        final long nowMilliseconds = System.currentTimeMillis();
        final long intervalMilliseconds = Math.abs(nowMilliseconds - lastClickTime);
        isIntervalElapse = intervalMilliseconds > 600000L;
        // The time is stored on every call, even when false is returned, so calls spaced under ten
        // minutes apart keep returning false.
        lastClickTime = nowMilliseconds;
        return isIntervalElapse;
    }

}
