/*
 * Shares one static thread pool across all request Runnables. The `execute` overloads submit a new
 * task; `requestAgain` lets a failed task resubmit itself. `release` shuts the pool down, and the
 * pool is static, so later submissions are no longer run on it.
 */
package com.fenlevan.frame.kit;

import com.fenlevan.frame.chttp.UrlRequest;
import com.fenlevan.frame.chttp.UrlRequestData;
import com.fenlevan.frame.chttp.UrlRequestLoop;
import com.fenlevan.frame.chttp.UrlRequestQuery;
import com.fenlevan.frame.utra.trace;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpExecutor {

	protected static trace log = trace.log();
	private static HttpExecutor _executor = null;

	private HttpExecutor() {

	}

	/**
	 * Gets the single instance of HttpExecutor.
	 *
	 * @return single instance of HttpExecutor
	 */
	public static HttpExecutor getInstance() {
		// Lazily creates the single instance on first call, without synchronization.
		if (_executor == null) {
			_executor = new HttpExecutor();
		}
		return _executor;
	}

	/**
	 * 释放资源..
	 */

	public void release() {
		if (sExecutor != null) {
			// `shutdownNow` interrupts running tasks and drops queued ones. Afterwards
			// `requestAgain` skips submission, and `CallerRunsPolicy` discards tasks passed to
			// `execute`.
			sExecutor.shutdownNow();
		}
	}

	/**
	 * Worked example: tasks 1–8 each start a core thread, tasks 9–23 fill the 15-slot queue, tasks
	 * 24–30 add threads up to 15, and task 31 runs on the submitting thread itself.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE = 15;
	/**
	 * Idle threads above the 8 core threads end after 5 seconds.
	 */
	private static final int KEEP_ALIVE = 5;
	/**
	 * When the pool and queue are full, the caller runs the task. A retry submitted from
	 * `dealException` would then run on the failing worker thread.
	 */
	private static RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
	/**
	 * 任务队列
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);

	/**
	 * 线程厂
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// Counter starts at 1, giving thread names "1_thread", "2_thread" and so on.
			int count = mCount.getAndIncrement();
			log.e(":::::::::::::::create a new thread to send http : " + count);
			return new Thread(r, count + "_thread");
		}
	};

	/**
	 * 执行请求的线程池
	 */
	private static final ThreadPoolExecutor sExecutor;
	static {
		sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory, rejectedExecutionHandler);
	}

	public synchronized void execute(UrlRequest httpThreadTask) {
		if (httpThreadTask != null) {
			sExecutor.execute(httpThreadTask);
		}
	}

	public synchronized void execute(UrlRequestQuery httpThreadTask) {
		if (httpThreadTask != null) {
			sExecutor.execute(httpThreadTask);
		}
	}

	public synchronized void execute(UrlRequestLoop httpThreadTask) {
		if (httpThreadTask != null) {
			sExecutor.execute(httpThreadTask);
		}
	}

	/**
	 * Unlike the other submit methods, this one is not synchronized.
	 */
	public void executePostDataTask(UrlRequestData task) {
		if (task != null) {
			sExecutor.execute(task);
		}
	}

	/**
	 * 请求失败，重新请求.
	 */
	public synchronized void requestAgain(Runnable task) {
		// A retry is silently dropped once the pool has been shut down.
		if (sExecutor != null && !sExecutor.isShutdown()) {
			sExecutor.execute(task);
		}
	}
}
