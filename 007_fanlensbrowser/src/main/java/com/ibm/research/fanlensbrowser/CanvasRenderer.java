package com.ibm.research.fanlensbrowser;

import java.awt.Graphics2D;

/**
 * Draws every shown node that has a sector, the node under the pointer last and outlined.
 */
public class CanvasRenderer extends EnabledComponent {
	private FanNodeRenderer renderer = new FanNodeRenderer();

	public void paint(Graphics2D g, InteractiveCanvas canvas) {
		Controller controller = (Controller)canvas;
		if (controller.dataset == null || controller.state == null) return;
		FanLensState state = (FanLensState)controller.state;
		renderer.initialize(controller);
		Object[] nodes = ((Dataset)controller.dataset).getChildren((Filter)null, null);
		BoxNode hovered = null;
		for (int i = 0; i < nodes.length; i++) {
			BoxNode node = (BoxNode)nodes[i];
			if (node.get("#PROP_FAN#") == null) continue;
			// The canvas hides an item when the pointer leaves it; a shown node is always drawn.
			node.setVisible(true);
			if (node == canvas.hovered) hovered = node;
			else renderer.render(g, node, state.colors, false);
		}
		if (hovered != null) renderer.render(g, hovered, state.colors, true);
	}
}
