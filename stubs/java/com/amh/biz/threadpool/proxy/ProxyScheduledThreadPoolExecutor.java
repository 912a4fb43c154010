// Stand-in for the host's ProxyScheduledThreadPoolExecutor: a plain ScheduledThreadPoolExecutor.
package com.amh.biz.threadpool.proxy;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ProxyScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public ProxyScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    public ProxyScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }
}
