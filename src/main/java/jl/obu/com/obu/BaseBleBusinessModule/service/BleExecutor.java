/*
 * Provides one process-wide thread pool for BLE work. The eagerly created singleton wraps a
 * ProxyThreadPoolExecutor that is sized from the processor count, queues at most 128 tasks and
 * names its threads with a running counter. Core threads may also time out after five idle
 * seconds.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service;

import com.amh.biz.threadpool.proxy.ProxyThreadPoolExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装ble通讯专用的线程资源</br>
 *
 */
public class BleExecutor {
	private static final BleExecutor instance=new BleExecutor();
	private  final  int cpuCount=Runtime.getRuntime().availableProcessors();
	/**
	 * The core size is the processor count minus one, clamped to 2..4. For example, 8 processors
	 * give a core of 4 and a maximum of 17, and 1 processor gives a core of 2 and a maximum of 3.
	 */
	private final int corePoolSize=Math.max(2,Math.min(cpuCount-1,4));
	private final int maxPoolSize=cpuCount*2+1;
	private final int keepAliveSeconds=5;
	private final ThreadPoolExecutor executor;
	private final BlockingQueue<Runnable> workQueue=new LinkedBlockingQueue<Runnable>(128);
	private final ThreadFactory threadFactory=new ThreadFactory() {
		private final AtomicInteger threadCounter=new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r,"bleSDK #"+threadCounter.getAndIncrement());
		}
	};

	private BleExecutor()
	{
		executor=new ProxyThreadPoolExecutor(corePoolSize,
				maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
				workQueue,threadFactory);
		executor.allowCoreThreadTimeOut(true);
	}

	public static BleExecutor getInstance()
	{
		return instance;
	}

	public void execute(Runnable command)
	{
		// A null task is silently ignored instead of being handed to the pool.
		if(command!=null) executor.execute(command);
	}
}
