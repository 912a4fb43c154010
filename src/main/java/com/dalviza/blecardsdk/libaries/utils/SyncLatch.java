/*
 * Wraps a CountDownLatch with a timeout, so a caller can block until count calls to countDown have
 * arrived. The timeout defaults to five seconds. await returns normally once the count reaches
 * zero, and throws ActionException with the TIMEOUT code if time runs out or the thread is
 * interrupted.
 */
package com.dalviza.blecardsdk.libaries.utils;

import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.ActionException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 同步等待任务结果，超时抛出ActionException
 */
public class SyncLatch {
    /** 默认超时（毫秒） */
    public static final long DEFAULT_TIMEOUT = 5000L;
    private final CountDownLatch latch;
    private final long timeoutMillis;

    public SyncLatch(int count) {
        this(count, DEFAULT_TIMEOUT);
    }

    public SyncLatch(int count, long timeoutMillis) {
        this.latch = new CountDownLatch(count);
        this.timeoutMillis = timeoutMillis;
    }

    public void countDown() {
        latch.countDown();
    }

    public void await() throws ActionException {
        try {
            // await returns false when the time runs out before the count reaches zero; that case
            // is turned into the exception.
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new ActionException(ActionException.TIMEOUT, "接口请求超时，请检查设备连接状态");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is turned into
            // ActionException, so code further up the call stack can still see it.
            Thread.currentThread().interrupt();
            throw new ActionException(ActionException.TIMEOUT, "等待被中断");
        }
    }
}
