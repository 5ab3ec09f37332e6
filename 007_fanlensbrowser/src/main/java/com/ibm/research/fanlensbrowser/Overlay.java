/*
 * A layer painted onto a canvas when isVisible reports true.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;

public interface Overlay {
	public void paint(Graphics2D g, InteractiveCanvas m);
	public boolean isVisible();
}
