package com.ibm.bluej.util.parallel;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a fixed number of daemon threads from a bounded queue; execute waits while the
 * queue is full. Tasks may be added again after awaitFinishing. A failing task has its exception
 * printed.
 */
public class PollingThreadedExecutor {
	protected final ThreadPoolExecutor pool;
	private int pending = 0;

	public PollingThreadedExecutor(int numThreads) {
		pool = new ThreadPoolExecutor(numThreads, numThreads, 0, TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<>(numThreads * 64), r -> {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				});
		// a full queue makes the caller wait for room
		pool.setRejectedExecutionHandler((r, executor) -> {
			try {
				executor.getQueue().put(r);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
	}

	public void execute(Runnable r) {
		synchronized (this) {
			pending++;
		}
		pool.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				synchronized (this) {
					if (--pending == 0)
						notifyAll();
				}
			}
		});
	}

	/** Waits until every task given so far has finished. */
	public synchronized void awaitFinishing() {
		while (pending > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
