package com.ibm.research.fanlensbrowser;

import java.awt.Shape;

/**
 * Renderer of items by their shape; canvas is the canvas it draws for.
 */
public abstract class AbstractItemRenderer extends InputAdapter implements NodeRenderer {
	public Drawable canvas = null;

	public void initialize(Drawable parent) {
		this.canvas = parent;
	}

	public boolean contains(double x, double y, Item node) {
		Shape shape = getShape(node);
		return shape != null && shape.contains(x, y);
	}
}
