/*
 * Hands out thread pools in two ways: four shared pools (cached, network, single-thread and
 * scheduled) are created lazily on first request and replaced whenever the stored instance has
 * been shut down, while the new* methods return a fresh pool on every call. Named pools take their
 * threads from DefaultThreadFactory, which gives each factory its own name prefix and resets
 * daemon status and priority. The remaining helpers remove a queued task or shut a pool down, and
 * they act only on a pool that is not yet shut down.
 */
package com.lorvonix.lib.util.thread;

import com.amh.biz.threadpool.proxy.ProxyScheduledThreadPoolExecutor;
import com.amh.biz.threadpool.proxy.ProxyThreadPoolExecutor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class ExecutorUtils {
    /**
     * Used as the core size of every scheduled pool built here, so those pools keep one core
     * thread per available processor.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With a core size of 0, an unbounded maximum and a SynchronousQueue, a task runs on an idle
     * thread if there is one and otherwise starts a new thread; idle threads exit once the
     * keep-alive passes.
     */
    private static final int COMMON_CORE_POOL_SIZE = 0;
    private static final int COMMON_MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
    /**
     * Given in milliseconds to match TimeUnit.MILLISECONDS, so 30 * 1000 is 30 seconds of idleness
     * before a common thread exits.
     */
    private static final long COMMON_KEEP_ALIVE_TIME = 30 * 1000;

    private static final int NETWORK_CORE_POOL_SIZE = 0;
    private static final int NETWORK_MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
    /**
     * 60 * 1000 ms, so network threads stay idle twice as long as common ones before exiting.
     */
    private static final long NETWORK_KEEP_ALIVE_TIME = 60 * 1000;

    /**
     * The factories are created in declaration order and each takes the next shared pool number:
     * network gets 1, common 2, single 3, scheduled 4 and fixed 5.
     */
    private static final ThreadFactory NETWORK_THREAD_FACTORY = new DefaultThreadFactory("network_thread");
    private static final ThreadFactory COMMON_THREAD_FACTORY = new DefaultThreadFactory("common_thread");
    private static final ThreadFactory SINGLE_THREAD_FACTORY = new DefaultThreadFactory("single_thread");
    private static final ThreadFactory SCHEDULED_THREAD_FACTORY = new DefaultThreadFactory("scheduled_thread");
    private static final ThreadFactory FIXED_THREAD_FACTORY = new DefaultThreadFactory("fixed_thread");

    /**
     * Each shared instance stays null until its accessor is first called.
     */
    private static ExecutorService sCommonCachedExecutor;
    private static ExecutorService sSingleExecutor;
    private static ExecutorService sNetworkExecutor;
    private static ScheduledExecutorService sScheduledExecutor;

    /**
     * 共用的可缓存的线程池实例，默认最大线程池值，默认线程存活时间。
     * 不同业务间的使用可能会产生耦合、干扰。如需独立线程池实例，请使用 {@link #newCachedThreadExecutor()}
     */
    public static ExecutorService cachedThreadExecutor() {
        // A shut-down shared pool is rebuilt rather than returned, because an ExecutorService
        // rejects new tasks after shutdown.
        if (sCommonCachedExecutor == null || sCommonCachedExecutor.isShutdown()) {
            sCommonCachedExecutor = new ProxyThreadPoolExecutor(
                    COMMON_CORE_POOL_SIZE,
                    COMMON_MAXIMUM_POOL_SIZE,
                    COMMON_KEEP_ALIVE_TIME,
                    TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>(),
                    COMMON_THREAD_FACTORY
            );
        }
        return sCommonCachedExecutor;
    }

    public static ExecutorService newCachedThreadExecutor() {
        // Unlike the shared accessors, each call builds a separate pool, and the caller is
        // responsible for shutting it down.
        return Executors.newCachedThreadPool();
    }

    public static ExecutorService newCachedThreadExecutor(ThreadFactory threadFactory) {
        return Executors.newCachedThreadPool(threadFactory);
    }

    public static ExecutorService newFixedThreadExecutor(int nThreads) {
        // Every fixed pool shares FIXED_THREAD_FACTORY, so thread numbers keep rising across all
        // fixed pools instead of restarting at 1 for each one.
        return new ProxyThreadPoolExecutor(nThreads, FIXED_THREAD_FACTORY);
    }

    /**
     * 共用的网络任务线程池实例，使用可缓存的线程池作为线程池构建实例。
     * 不同业务间的使用可能会产生耦合、干扰。如需独立线程池实例，请使用 {@link #newCachedThreadExecutor()}
     */
    public static ExecutorService networkThreadExecutor() {
        if (sNetworkExecutor == null || sNetworkExecutor.isShutdown()) {
            sNetworkExecutor = new ProxyThreadPoolExecutor(
                    NETWORK_CORE_POOL_SIZE,
                    NETWORK_MAXIMUM_POOL_SIZE,
                    NETWORK_KEEP_ALIVE_TIME,
                    TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>(),
                    NETWORK_THREAD_FACTORY
            );
        }
        return sNetworkExecutor;
    }

    /**
     * 共用的单线程线程池实例。
     * 不同业务间的使用可能会产生耦合、干扰。如需独立线程池实例，请使用 {@link #newSingleThreadExecutor()}
     */
    public static ExecutorService singleThreadExecutor() {
        if (sSingleExecutor == null || sSingleExecutor.isShutdown()) {
            // There is a single worker, so tasks from every caller of this shared pool run one at
            // a time in the order they were submitted.
            sSingleExecutor = Executors.newSingleThreadExecutor(SINGLE_THREAD_FACTORY);
        }
        return sSingleExecutor;
    }

    public static ExecutorService newSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
        return Executors.newSingleThreadExecutor(threadFactory);
    }

    public static ScheduledExecutorService scheduledThreadExecutor() {
        if (sScheduledExecutor == null || sScheduledExecutor.isShutdown()) {
            sScheduledExecutor = new ProxyScheduledThreadPoolExecutor(CPU_COUNT, SCHEDULED_THREAD_FACTORY);
        }
        return sScheduledExecutor;
    }

    public static ScheduledExecutorService newScheduledThreadExecutor() {
        return new ProxyScheduledThreadPoolExecutor(CPU_COUNT);
    }

    public static ScheduledExecutorService newScheduledThreadExecutor(ThreadFactory threadFactory) {
        return new ProxyScheduledThreadPoolExecutor(CPU_COUNT, threadFactory);
    }

    /**
     * 直接从线程池的任务队列中移除任务（Runnable)，不会取消任务的执行，
     * 只保证这个任务不会再被执行，如果已经处于被执行的状态，将不会被取消。
     */
    public static boolean cancelTask(Executor executor, Runnable runnable) {
        // Only ThreadPoolExecutor exposes its queue through remove, so any other Executor yields
        // false.
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
            if (!threadPoolExecutor.isShutdown()) {
                return threadPoolExecutor.remove(runnable);
            }
        }
        return false;
    }


    /**
     * Returns the tasks that were queued but never started; an already shut-down service yields an
     * empty list instead of a second shutdownNow call.
     */
    public static List<Runnable> shutDownNow(ExecutorService executorService) {
        if (!executorService.isShutdown()) {
            return executorService.shutdownNow();
        }
        return Collections.emptyList();
    }

    public static void shutDown(ExecutorService executorService) {
        if (!executorService.isShutdown()) {
            executorService.shutdown();
        }
    }


    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so one counter is shared by all factories and each new factory receives the next
         * pool number.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        /**
         * Kept per factory, so each factory numbers its own threads 1, 2, 3 and so on. Example:
         * the second thread from the common factory is named pool-2-common_thread-thread-2.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory(String desc) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed; otherwise they join
            // the group of the thread that constructs the factory.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-" + desc + "-thread-";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 tells the JVM to use its default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            t.getName();
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset to keep pool threads non-daemon at normal priority.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }

    }

}
