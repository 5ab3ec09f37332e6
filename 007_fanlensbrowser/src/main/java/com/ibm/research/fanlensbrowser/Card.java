package com.ibm.research.fanlensbrowser;

/**
 * An item whose angular start and extent can be moved, and that can be highlighted.
 */
public interface Card {
	void setX(double x);

	void setWidth(double width);

	void setHighlighted(boolean highlighted);
}
