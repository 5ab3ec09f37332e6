package com.ibm.research.fanlensbrowser;

/**
 * Tells whether an animation is running on the display; input waits while one does.
 */
public class AnimationScheduler {
	public boolean running = false;

	public boolean isRunning() {
		return running;
	}
}
