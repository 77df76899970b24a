package com.ng.downloader.core;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ql.utils.debug.QLLog;

/**
 * Wraps a ThreadPoolExecutor that is created on first use and runs download connections. It can
 * remove a queued connection by task UUID and can shut down, dropping queued work. Each method is
 * synchronized, so creation, removal and shutdown do not overlap.
 */
class ThreadPool {

	private ThreadPoolExecutor pool;
	private final String TAG = ThreadPool.class.getSimpleName();

	public ThreadPoolExecutor getPool() {
		return pool;
	}

	// 队列满时丢弃最早的任务
	public synchronized void start(Runnable run) {
		// A pool shut down by stopAll is replaced on the next start.
		if (pool == null || pool.isShutdown()) {
			// With 1 core thread and a bounded queue, one connection runs while up to 100 wait.
			// Threads 2 to 5 are added only when the queue is full; after that the oldest queued
			// task is dropped.
			pool = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100, true), new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		pool.execute(run);
		QLLog.v(TAG, "start ...... ");
		QLLog.v(TAG, run.toString());
	}

	public synchronized void remove(String uuid) {
		if (!TextUtils.isEmpty(uuid) && pool != null) {
			BlockingQueue<Runnable> block = pool.getQueue();
			Iterator<Runnable> iterator = block.iterator();
			// Each queued Runnable is treated as a DownloadHttpConnection; only the first with a
			// matching UUID is removed.
			while (iterator.hasNext()) {
				Runnable r = iterator.next();
				DownloadHttpConnection conn = (DownloadHttpConnection) r;
				if (uuid.equals(conn.getDownloader().getUUID())) {
					pool.remove(r);
					QLLog.v(TAG, "remove ...... ");
					QLLog.v(TAG, r.toString());
					break;
				}
			}
		}
	}

	public synchronized void stopAll() {
		if (pool != null) {
			// shutdownNow returns the tasks that never started; they are only logged.
			List<Runnable> list = pool.shutdownNow();
			for (Runnable r : list) {
				QLLog.v(TAG, "stop ...... ");
				QLLog.v(TAG, r.toString());
			}
		}
	}

}
