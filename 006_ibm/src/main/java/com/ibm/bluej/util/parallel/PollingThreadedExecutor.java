package com.ibm.bluej.util.parallel;

/**
 * The executor that some jobs know under this name: a BlockingThreadedExecutor, to which tasks
 * may be added again after awaitFinishing.
 */
public class PollingThreadedExecutor extends BlockingThreadedExecutor {
	public PollingThreadedExecutor(int numThreads) {
		super(numThreads);
	}
}
