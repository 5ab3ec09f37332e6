/*
 * Shows a Swing tree with no icons, using a renderer that lets Renderable user objects style their
 * own cell. Callers add nodes, often built by makeGrouping or makeHighlighted, under top, then
 * call refresh so the shared model reloads and chosen nodes are expanded. isGroupNamed lets
 * callers find an existing grouping node by its label.
 */
package com.ibm.bluej.util.common.visualization;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class BasicJTree extends JTree {

	private DefaultTreeModel model;
	/**
	 * Root node held by the model; callers add children here directly, and refresh reloads the
	 * model from it.
	 */
	public DefaultMutableTreeNode top;

	public static interface Renderable {
		public void render(DefaultTreeCellRenderer comp);
	}

	public static class GroupingLabel implements Renderable {
		public String label;

		public String toString() {
			return label;
		}

		public GroupingLabel(String label) {
			this.label = label;
		};

		public void render(DefaultTreeCellRenderer comp) {
			comp.setOpaque(false);
			comp.setForeground(Color.BLUE);
		}
	}

	public static class HighlightLabel implements Renderable {
		public String label;
		public Color color;

		public String toString() {
			return label;
		}

		public HighlightLabel(String label, Color color) {
			this.label = label;
			this.color = color;
		};

		public void render(DefaultTreeCellRenderer comp) {
			if (color != null) {
				comp.setBackground(color);
				comp.setOpaque(true);
			} else {
				comp.setOpaque(false);
			}
		}
	}

	/**
	 * Swing reuses one renderer component for every cell, so each branch sets opacity explicitly;
	 * otherwise a highlighted background from one row would carry over to the next plain row.
	 */
	static class NodeDetailRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			if (node.getUserObject() instanceof Renderable) {
				((Renderable) node.getUserObject()).render(this);
			} else {
				setOpaque(false);
			}

			return this;
		}
	}

	public BasicJTree(Object topNode) {
		super();
		top = new DefaultMutableTreeNode(topNode);
		this.model = new DefaultTreeModel(top);
		this.setModel(model);
		this.setEditable(false);
		NodeDetailRenderer renderer = new NodeDetailRenderer();
		// Null icons hide the leaf, open and closed folder icons, so rows show only their text.
		Icon noIcon = null;
		renderer.setLeafIcon(noIcon);
		renderer.setClosedIcon(noIcon);
		renderer.setOpenIcon(noIcon);
		this.setCellRenderer(renderer);
	}

	/**
	 * Reloading resets expansion state, so the loop walks every node below top in preorder and
	 * expands those the predicate accepts, or all of them when expandIt is null; the root itself
	 * is never passed to the predicate.
	 */
	public void refresh(Function<DefaultMutableTreeNode, Boolean> expandIt) {
		model.reload(top);

		for (DefaultMutableTreeNode currentNode = top.getNextNode(); currentNode != null; currentNode = currentNode
				.getNextNode()) {
			if ((expandIt == null) || expandIt.apply(currentNode)) {
				this.expandPath(new TreePath(currentNode.getPath()));
			}
		}
		this.repaint();
	}

	public static DefaultMutableTreeNode makeGrouping(String label) {
		return new DefaultMutableTreeNode(new GroupingLabel(label));
	}

	public static DefaultMutableTreeNode makeHighlighted(String label, Color color) {
		return new DefaultMutableTreeNode(new HighlightLabel(label, color));
	}

	/**
	 * False for any node whose user object is not a GroupingLabel; the label comparison is exact
	 * and case-sensitive.
	 */
	public static boolean isGroupNamed(DefaultMutableTreeNode n, String label) {
		return (n.getUserObject() instanceof GroupingLabel) && ((GroupingLabel) n.getUserObject()).label.equals(label);
	}
}
