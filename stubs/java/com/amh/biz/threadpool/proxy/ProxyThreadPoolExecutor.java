package com.amh.biz.threadpool.proxy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host app's thread-pool proxy (com.amh.biz.threadpool): the host wraps pools to
 * monitor them; here it is a plain ThreadPoolExecutor.
 */
public class ProxyThreadPoolExecutor extends ThreadPoolExecutor {
    public ProxyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }
}
