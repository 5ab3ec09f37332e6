package com.ibm.research.fanlensbrowser;

/**
 * Something drawn on the canvas that can be shown or hidden.
 */
public interface Item {
	boolean isVisible();

	void setVisible(boolean visible);
}
