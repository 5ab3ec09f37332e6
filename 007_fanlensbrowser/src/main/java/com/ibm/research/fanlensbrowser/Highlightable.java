package com.ibm.research.fanlensbrowser;

/**
 * An Overlay tagged as highlightable; it adds no methods.
 */
public interface Highlightable extends Overlay
{
	// No interface
}
