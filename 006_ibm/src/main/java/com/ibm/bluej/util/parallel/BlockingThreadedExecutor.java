package com.ibm.bluej.util.parallel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a fixed number of daemon threads; execute blocks while every thread is busy.
 * A failing task has its exception printed.
 */
public class BlockingThreadedExecutor implements ISimpleExecutor {
	protected final int numThreads;
	protected final Semaphore free;
	protected final ExecutorService pool;

	public BlockingThreadedExecutor(int numThreads) {
		this.numThreads = numThreads;
		this.free = new Semaphore(numThreads);
		this.pool = Executors.newFixedThreadPool(numThreads, r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
	}

	@Override
	public int getNumProcessors() {
		return numThreads;
	}

	@Override
	public void execute(Runnable r) {
		free.acquireUninterruptibly();
		pool.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				free.release();
			}
		});
	}

	@Override
	public void awaitFinishing(long millis) {
		try {
			if (free.tryAcquire(numThreads, millis, TimeUnit.MILLISECONDS))
				free.release(numThreads);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void awaitFinishing() {
		free.acquireUninterruptibly(numThreads);
		free.release(numThreads);
	}

	/** Waits for the running tasks, then stops the threads. */
	@Override
	public void shutdown() {
		awaitFinishing();
		pool.shutdown();
	}

	@Override
	public boolean isFinished() {
		return free.availablePermits() == numThreads;
	}
}
