/*
 * Maps a 2D offset to one distance value for lens calculations.
 */
package com.ibm.research.fanlensbrowser;

public interface DistanceMetric {
	public abstract float distance(float dx, float dy);
}
