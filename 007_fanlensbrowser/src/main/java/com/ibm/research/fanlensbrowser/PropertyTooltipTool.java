package com.ibm.research.fanlensbrowser;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * While Ctrl is held, shows every "key: value" of the node under the pointer, below the short
 * tooltip.
 */
public class PropertyTooltipTool extends TooltipTool {

	public PropertyTooltipTool() {
		offset = new Point(16, 40);
	}

	@Override
	protected List lines(BoxNode node, MouseEvent ev) {
		if (!ev.isControlDown()) return null;
		Object[] keys = node.keys();
		Object[] values = node.values();
		List lines = new ArrayList(keys.length);
		for (int i = 0; i < keys.length; i++) lines.add(keys[i] + ": " + values[i]);
		return lines;
	}
}
