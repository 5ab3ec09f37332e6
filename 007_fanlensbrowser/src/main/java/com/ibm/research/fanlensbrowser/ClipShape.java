package com.ibm.research.fanlensbrowser;

import java.awt.geom.Rectangle2D;

/**
 * The dirty region of a canvas: a rectangle that grows by union until it is reset.
 */
public class ClipShape extends Rectangle2D.Double {
	private boolean reset = true;

	public void setTo(Rectangle2D r) {
		setRect(r);
		reset = false;
	}

	public void include(Rectangle2D r) {
		if (reset) setTo(r);
		else add(r);
	}

	public void reset() {
		setRect(0, 0, 0, 0);
		reset = true;
	}

	public boolean isReset() {
		return reset;
	}

	public boolean isEmptyRegion() {
		return reset || getWidth() <= 0 || getHeight() <= 0;
	}

	public double left() {
		return getX();
	}

	public double top() {
		return getY();
	}

	public double width() {
		return getWidth();
	}

	public double height() {
		return getHeight();
	}
}
