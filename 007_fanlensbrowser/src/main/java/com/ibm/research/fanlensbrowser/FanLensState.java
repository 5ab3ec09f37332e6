package com.ibm.research.fanlensbrowser;

import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Lays the shown tree out on the canvas: angles x and width as fractions of a turn, rings y and
 * height from the RadialLayout, and each node's "#PROP_FAN#" sector in pixels.
 */
public class FanLensState {
	/** The RadialLayout, also in layout. */
	public Object result = null;
	public Object layout = null;
	/** Pixels per layout unit. */
	public double scale = 1.0;
	/** Centre of the fan in pixels. */
	public Point2D center = new Point2D.Double();
	/** Pixels per layout unit, as the ring distances are measured. */
	public double radius = 1.0;
	/** False once the size or colour property changed. */
	public boolean active = false;
	public NodeColorScheme colors = new NodeColorScheme();
	private String appliedSize = null;
	private String appliedColor = null;

	public void update(InteractiveCanvas canvas) {
		Controller controller = (Controller)canvas;
		RadialLayout radialLayout = (RadialLayout)layout;
		if (radialLayout == null || controller.dataset == null) return;
		Dataset shown = (Dataset)controller.dataset;
		if (!active || !radialLayout.sizeProperty.equals(appliedSize) || !radialLayout.colorProperty.equals(appliedColor)) {
			radialLayout.reset();
			colors.updateColors(radialLayout, radialLayout.colorProperty.length() == 0 ? 0 : 1);
			appliedSize = radialLayout.sizeProperty;
			appliedColor = radialLayout.colorProperty;
			active = true;
			if (canvas.getRoot() instanceof FanLensDisplay) ((FanLensDisplay)canvas.getRoot()).setSelected(Integer.valueOf(6));
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if (width <= 0 || height <= 0 || radialLayout.levels.size() <= radialLayout.depth) return;

		BoxNode root = (BoxNode)shown.getRoot();
		root.setX(0.0);
		root.setWidth(1.0);
		root.put("#RROP_START#", Double.valueOf(0.0));
		spread(shown, root, controller);

		Rectangle2D bounds = (Rectangle2D)radialLayout.getBounds();
		radialLayout.collectArcs(shown, root, bounds);
		double size = Math.max(bounds.getWidth(), bounds.getHeight());
		scale = RadialLayout.fitScale(width, height, bounds);
		radius = scale;
		center = new Point2D.Double(canvas.getX() + width / 2.0 - bounds.getCenterX() / size * scale,
				canvas.getY() + height / 2.0 - bounds.getCenterY() / size * scale);
		radialLayout.layoutNode(shown, root, size);

		Object[] nodes = shown.getChildren((Filter)null, null);
		for (int i = 0; i < nodes.length; i++) applyItem(controller, (Card)nodes[i]);
	}

	/**
	 * Splits the parent's span among its children in proportion to their "#RROP_EXTENT#".
	 */
	private void spread(Dataset shown, BoxNode parent, Controller controller) {
		Object[] children = shown.getChildren(parent, controller.order);
		double total = 0.0;
		for (int i = 0; i < children.length; i++) total += NodeTreeUtil.getNumber(children[i], "#RROP_EXTENT#", 0.0);
		double x = parent.getX();
		for (int i = 0; i < children.length; i++) {
			BoxNode child = (BoxNode)children[i];
			double share = total > 0.0 ? NodeTreeUtil.getNumber(child, "#RROP_EXTENT#", 0.0) / total : 1.0 / children.length;
			child.setX(x);
			child.setWidth(parent.getWidth() * share);
			child.put("#RROP_START#", Double.valueOf(x));
			x += child.getWidth();
			spread(shown, child, controller);
		}
	}

	/**
	 * Rebuilds the node's sector from its current box.
	 */
	public void applyItem(Controller controller, Card card) {
		BoxNode box = (BoxNode)card;
		double inner = box.getY() * scale;
		double outer = (box.getY() + box.getHeight()) * scale;
		double cx = center.getX();
		double cy = center.getY();
		Area fan;
		if (box.getWidth() >= 1.0) {
			fan = new Area(new Ellipse2D.Double(cx - outer, cy - outer, 2 * outer, 2 * outer));
			if (inner > 0.0) fan.subtract(new Area(new Ellipse2D.Double(cx - inner, cy - inner, 2 * inner, 2 * inner)));
		} else {
			// outer arc forward, inner arc back
			double start = box.getX() * 360.0;
			double extent = box.getWidth() * 360.0;
			Path2D sector = new Path2D.Double();
			sector.append(new Arc2D.Double(cx - outer, cy - outer, 2 * outer, 2 * outer, start, extent, Arc2D.OPEN), false);
			sector.append(new Arc2D.Double(cx - inner, cy - inner, 2 * inner, 2 * inner, start + extent, -extent, Arc2D.OPEN), true);
			sector.closePath();
			fan = new Area(sector);
		}
		box.put("#PROP_FAN#", fan);
	}
}
