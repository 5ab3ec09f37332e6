package com.ibm.bluej.util.common;

/** Says when a given number of seconds has passed since it last said so; counts the checks. */
public class PeriodicChecker {
	private final long intervalMillis;
	private final long startTime = System.currentTimeMillis();
	private long lastTime = startTime;
	private long checks = 0;

	public PeriodicChecker(double seconds) {
		this.intervalMillis = (long) (seconds * 1000);
	}

	/** Counts a check; true when the interval has passed since the last true. */
	public synchronized boolean isTime() {
		checks++;
		long now = System.currentTimeMillis();
		if (now - lastTime >= intervalMillis) {
			lastTime = now;
			return true;
		}
		return false;
	}

	public synchronized long checkCount() {
		return checks;
	}

	/** Milliseconds since construction. */
	public long elapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	public synchronized double checksPerSecond() {
		return checks / Math.max(0.001, elapsedTime() / 1000.0);
	}
}
