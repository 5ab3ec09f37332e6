/*
 * Contract for submitting Runnables, waiting for them to finish, and shutting down.
 */
package com.ibm.bluej.util.parallel;

public interface ISimpleExecutor {
	int getNumProcessors();
	void execute(Runnable r);
	void awaitFinishing(long millis);
	void awaitFinishing();
	void shutdown();
	boolean isFinished();
}
