package com.ibm.research.fanlensbrowser;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Shows the node's "#PROP_TOOLTIP#" beside the pointer while it is over the node.
 */
public class TooltipTool extends InputAdapter {
	public Tooltip tooltip = null;
	/** Pixels between the pointer and the box. */
	public Point offset = new Point(16, 16);

	public TooltipTool() {
		tracking = true;
	}

	/** The lines to show for node, or null for none. */
	protected List lines(BoxNode node, MouseEvent ev) {
		List lines = new java.util.ArrayList(1);
		lines.add(String.valueOf(node.get("#PROP_TOOLTIP#")));
		return lines;
	}

	@Override
	public void onEnter(Object component, MouseEvent ev) {
		remove();
		if (!(component instanceof BoxNode)) return;
		List lines = lines((BoxNode)component, ev);
		if (lines == null) return;
		tooltip = new Tooltip(view);
		tooltip.target = (BoxNode)component;
		tooltip.lines.clear();
		tooltip.lines.addAll(lines);
		onMoved(ev);
		((InteractiveCanvas)view).addChild(tooltip);
		LensUtil.repaintLens(view);
	}

	/** The pointer moved over the same node: the box follows it, in view coordinates. */
	@Override
	public void onMoved(MouseEvent ev) {
		if (tooltip == null) return;
		Point2D p = ((InteractiveCanvas)view).pointInView;
		tooltip.setLocation(new Point((int)p.getX() + offset.x, (int)p.getY() + offset.y));
		LensUtil.repaintLens(view);
	}

	/** The pointer left the node. */
	@Override
	public void onExit(Object component, MouseEvent ev) {
		remove();
		LensUtil.repaintLens(view);
	}

	private void remove() {
		if (tooltip == null) return;
		((InteractiveCanvas)view).removeChild(tooltip);
		tooltip = null;
	}
}
