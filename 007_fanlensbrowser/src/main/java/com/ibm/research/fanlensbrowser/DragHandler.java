/*
 * Builds each node's rectangle from its BoxNode box, a new one on every call. Painting and
 * hit-testing both use that same rectangle.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Draws and hit-tests the canvas's square resize handles.
 */
public class DragHandler implements NodeRenderer {
	public Drawable canvas = null;

	public void initialize(Drawable parent) {
		this.canvas = parent;
	}

	/**
	 * Fills with the node's colour, then outlines with the colour for the selection state.
	 */
	public void render(Graphics2D g2d, Item node, Theme theme, boolean selected) {
		Shape box = getShape(node);
		ThemeStyles style = (ThemeStyles)theme;
		g2d.setColor(style.getColor(node, selected));
		g2d.fill(box);
		g2d.setColor(style.getColor(selected));
		g2d.draw(box);
	}

	public boolean contains(double x, double y, Item node) {
		return getShape(node).contains(x, y);
	}

	public Shape getShape(Item node) {
		BoxNode box = (BoxNode)node;
		return new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
	}
}
