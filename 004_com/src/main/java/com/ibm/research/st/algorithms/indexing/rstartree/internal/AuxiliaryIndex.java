package com.ibm.research.st.algorithms.indexing.rstartree.internal;

import com.ibm.research.st.algorithms.indexing.rstartree.internal.node.LeafNode;
import com.ibm.research.st.algorithms.indexing.rstartree.internal.node.Node;
import com.ibm.research.st.datamodel.geometry.IGeometry;

import java.util.HashMap;

/**
 * An AuxiliaryIndex is a hash map index that maps each object in the 
 * RStarTree to the leaf node where the object was entered. 
 *
 */
public class AuxiliaryIndex {
	
	private HashMap<IGeometry,Node> map = new HashMap<IGeometry, Node>();

	
	/**
	 * Adds a key-value pair to the auxiliary index.
	 * 
	 * @param object the object
	 * @param node the node that references the object
	 */
	public void put(IGeometry object, Node node)
	{
		// A repeated object replaces its earlier node, so each object maps to exactly one node.
		map.put(object, node);
	}
	
	/**
	 * Removes a key-value pair from the auxiliary index.
	 * 
	 * @param object the object.
	 */
	public void remove(IGeometry object)
	{
		// Removing an unknown object does nothing.
		map.remove(object);
	}
	
	/**
	 * Returns the leaf node who references the specified object.
	 * 
	 * @param object the object
	 * @return the leaf node who references the specified object. 
	 */
	public LeafNode getLeafNode(IGeometry object)
	{
		// Returns null when the object is absent; throws ClassCastException if put stored a
		// non-leaf Node for it.
		return (LeafNode) map.get(object);
	}
}
