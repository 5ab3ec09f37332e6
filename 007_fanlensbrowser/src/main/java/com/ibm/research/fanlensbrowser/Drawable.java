package com.ibm.research.fanlensbrowser;

import java.awt.geom.Rectangle2D;

/**
 * Something laid out and painted inside a Display.
 */
public interface Drawable {
	void clear();

	void invalidate();

	Display getRoot();

	int getPriority();

	/**
	 * Keeps bounds within what this item allows; by default any bounds.
	 */
	default void constrain(Rectangle2D bounds) {
	}
}
