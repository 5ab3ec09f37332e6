package com.ibm.research.fanlensbrowser;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A tree over the registry: nodes are the plain objects, each parent-child edge is a ValueHolder
 * link whose primary is the parent and whose secondary is the child.
 */
public class Dataset extends NodeRegistry {
	public Class valueClass = ValueHolder.class;
	public Object root = null;

	public Dataset() {
		nodeClass = ValueHolder.class;
	}

	public Object getRoot() {
		return root;
	}

	public void setRoot(Object root) {
		this.root = root;
		if (!objects.contains(root)) addObject(root);
	}

	/**
	 * The children of parent in link order, or sorted by order when given; empty for a leaf.
	 */
	public Object[] getChildren(Object parent, Comparator order) {
		List links = (List)nodesByKey.get(parent);
		if (links == null) return new Object[0];
		Object[] children = new Object[links.size()];
		for (int i = 0; i < children.length; i++) children[i] = ((ValueHolder)links.get(i)).getSecondary();
		if (order != null) Arrays.sort(children, order);
		return children;
	}

	public int getChildCount(Object parent) {
		List links = (List)nodesByKey.get(parent);
		return links == null ? 0 : links.size();
	}

	public Object getChild(Object parent, int index) {
		return ((ValueHolder)((List)nodesByKey.get(parent)).get(index)).getSecondary();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	/**
	 * A leaf is visited: walks over the tree stop there.
	 */
	public boolean isVisited(Object node) {
		return isLeaf(node);
	}

	/**
	 * The parent of node, null at the root.
	 */
	public Object getParent(Object node) {
		List links = (List)nodesByValue.get(node);
		if (links == null || links.isEmpty()) return null;
		return ((ValueHolder)links.get(0)).getPrimary();
	}

	/**
	 * The next sibling of node, null for the last one and for the root.
	 */
	public Object getNext(Object node) {
		Object[] siblings = getChildren(getParent(node), null);
		for (int i = 0; i < siblings.length - 1; i++) {
			if (siblings[i] == node) return siblings[i + 1];
		}
		return null;
	}

	/**
	 * Adds child to the nodes once and links it under parent.
	 */
	public void link(Object parent, Object child) throws InstantiationException, IllegalAccessException {
		if (!objects.contains(child)) addObject(child);
		createNode(parent, child);
	}

	public void addEdge(Object parent, Object child) throws ModelException {
		try {
			link(parent, child);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new ModelException(e.toString());
		}
	}

	public void addChild(Object parent, Object child) throws ModelException {
		addEdge(parent, child);
	}
}
