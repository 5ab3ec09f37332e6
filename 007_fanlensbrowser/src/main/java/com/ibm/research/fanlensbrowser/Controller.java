package com.ibm.research.fanlensbrowser;

import java.awt.Shape;
import java.util.Comparator;

/**
 * The canvas of the fan lens view: it holds the shown dataset and its layout state, finds the
 * node under the pointer and redraws nodes.
 */
public class Controller extends InteractiveCanvas implements InputListener {
	/** The FanLensState, the same object as the inherited layout. */
	public Object state = null;
	/** The shown Dataset. */
	public Object dataset = null;
	/** Sibling order of the next layout; null keeps the insertion order. */
	public Comparator order = null;

	public Controller(Display root) {
		super(root);
	}

	/**
	 * Shows source, a Dataset: lays it out as rings up to the first level.
	 */
	public void setSource(Object source) throws FanLensException {
		if (!(source instanceof Dataset)) throw new FanLensException("Not a dataset: " + source);
		dataset = source;
		state = layout;
		RadialLayout radialLayout = new RadialLayout();
		layout.result = radialLayout;
		layout.layout = radialLayout;
		layout.active = false;
		try {
			radialLayout.setTree(source);
			radialLayout.setDepth(source, radialLayout.depth);
		} catch (ModelException e) {
			throw new FanLensException(e.getMessage());
		}
		hitTester = new PointMapper() {
			public Object map(double x, double y) {
				Object[] nodes = ((Dataset)dataset).getChildren((Filter)null, null);
				for (int i = nodes.length - 1; i >= 0; i--) {
					Shape fan = (Shape)((BoxNode)nodes[i]).get("#PROP_FAN#");
					if (fan != null && fan.contains(x, y)) return nodes[i];
				}
				return null;
			}
		};
	}

	/** Marks the whole canvas for the next paint. */
	public void refreshView() {
		invalidate();
	}

	/** Rebuilds the shape of one node from its box. */
	public void updateItem(Object node) {
		if (state != null && node instanceof Card) ((FanLensState)state).applyItem(this, (Card)node);
	}

	public void sortBy(Comparator order) {
		this.order = order;
	}
}
