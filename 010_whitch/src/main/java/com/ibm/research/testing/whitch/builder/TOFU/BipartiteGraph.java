/*
 * Keeps a bipartite graph of arbitrary objects and stores each edge twice, in a left-to-right and
 * a right-to-left map of neighbour sets, so edge counts and neighbours can be read from either
 * side. A vertex must be added to its side before any edge touches it. Removing a vertex also
 * unlinks it from every neighbour in both maps. DominantMinimizer puts result tuples on the left
 * and the tuples they must cover on the right, then removes left vertices while isSoleProviderLeft
 * guards coverage.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class BipartiteGraph {
  private Set leftSet;
  private Set rightSet;
  private Map leftToRight;
  private Map rightToLeft;

  public BipartiteGraph() {
    this(new HashSet(), new HashSet());
    leftToRight = new HashMap();
    rightToLeft = new HashMap();
  }

  /**
   * Uses the given sets themselves, so the caller and this graph see each other's changes to them.
   */
  public BipartiteGraph(Set leftSet, Set rightSet) {
    this.leftSet = leftSet;
    this.rightSet = rightSet;
    leftToRight = new HashMap();
    rightToLeft = new HashMap();
  }

  public final Set getLeftSet() {
    return leftSet;
  }
  
  public final Set getRightSet() {
    return rightSet;
  }
  
  /**
   * Returns 0 both for a vertex that never had an edge and for one whose edges were all removed,
   * because removal leaves an empty set in the map.
   */
  public int getNumEdgesFromLeft(Object left) {
    Set rights = (Set)leftToRight.get(left);
    if (rights == null)
      return 0;
    return rights.size();
  }
  
  public int getNumEdgesFromRight(Object right) {
    Set lefts = (Set)rightToLeft.get(right);
    if (lefts == null)
      return 0;
    return lefts.size();
  }
  
  public void addLeftVertex(Object left) {
    leftSet.add(left);
  }
  
  public void addRightVertex(Object right) {
    rightSet.add(right);
  }
  
  /**
   * Throws if either endpoint is not yet a vertex on its side; adding an existing edge again
   * changes nothing, because both neighbour collections are sets.
   */
  public void addEdge(Object left, Object right) {
    if (!leftSet.contains(left) || !rightSet.contains(right))
      throw new IllegalArgumentException("An edge may only be added between left and right vertices");
    Set rights = (Set)leftToRight.get(left);
    if (rights == null) {
      rights = new HashSet();
      leftToRight.put(left, rights);
    }
    rights.add(right);
    Set lefts = (Set)rightToLeft.get(right);
    if (lefts == null) {
      lefts = new HashSet();
      rightToLeft.put(right, lefts);
    }
    lefts.add(left);
  }
  
  /**
   * Edges are added one at a time, so an unknown right vertex throws only after the earlier edges
   * are already in place.
   */
  public void addEdges(Object left, Set rights) {
    Iterator it = rights.iterator();
    while (it.hasNext()) {
      Object right = it.next();
      addEdge(left, right);
    }
  }
  
  /**
   * Throws only when an endpoint has no neighbour entry at all; if both have entries but are not
   * linked, nothing changes.
   */
  public final void removeEdge(Object left, Object right) {
    Set rights = (Set)leftToRight.get(left);
    Set lefts = (Set)rightToLeft.get(right);
    if (rights == null || lefts == null)
      throw new IllegalArgumentException("There is no edge between "+left+" and "+right);
    lefts.remove(left);
    rights.remove(right);
  }
  
  /**
   * Unlinks the vertex from each right neighbour and empties its own set through the iterator,
   * which keeps the iteration valid while it removes.
   */
  public final void removeLeftVertex(Object left) {
    leftSet.remove(left);
    Set rights = (Set)leftToRight.get(left);
    if (rights != null) {
      for (Iterator it = rights.iterator(); it.hasNext(); ) {
        Object right = it.next();
        Set lefts = (Set)rightToLeft.get(right);
        lefts.remove(left);
        it.remove();
      }
    }
  }
  
  public void removeRightVertex(Object right) {
    rightSet.remove(right);
    Set lefts = (Set)rightToLeft.get(right);
    if (lefts != null) {
      for (Iterator it = lefts.iterator(); it.hasNext(); ) {
        Object left = it.next();
        Set rights = (Set)leftToRight.get(left);
        rights.remove(right);
        it.remove();
      }
    }
  }
  
  /**
   * True when some right neighbour has exactly one left neighbour, which must be this vertex, so
   * removing it would leave that vertex uncovered. Example: A links to r1 and r2, and only A links
   * to r1, so A is the sole provider. A vertex with no edges gives false.
   */
  public boolean isSoleProviderLeft(Object left) {
    Set rights = (Set)leftToRight.get(left);
    if (rights == null)
      return false;
    for (Iterator it = rights.iterator(); it.hasNext(); ) {
      Object right = it.next();
      Set lefts = (Set)rightToLeft.get(right);
      if (lefts.size() == 1)
        return true;
    }
    return false;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("left vertices: "+leftSet+"\n");
    sb.append("right vertices: "+rightSet+"\n");
    // Edges appear as the left-to-right map, so each left vertex is shown with its set of right
    // neighbours.
    sb.append("edges: "+leftToRight);
    return sb.toString();
  }
}
