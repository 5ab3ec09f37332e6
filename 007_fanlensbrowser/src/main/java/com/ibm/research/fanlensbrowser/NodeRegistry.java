/*
 * Holds two collections: plain objects, and ValueHolder nodes that each link a primary key to a
 * secondary value. createNode makes each node reflectively from nodeClass and indexes it in
 * allNodes and in two maps of lists, one by primary and one by secondary, so getEdge can find a
 * node from a key/value pair. removeNodesFor undoes that indexing from both sides. addObject,
 * createNode and removeNodesFor each clear the cached tree and drop it. The GraphQuery accessors
 * expose the objects as values and the nodes as columns.
 */
package com.ibm.research.fanlensbrowser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodeRegistry extends ListenerContainer implements GraphQuery {
  public List allNodes = new ArrayList(0);
  public List objects = new ArrayList(0);
  /**
   * Each key maps to a list because several nodes may share a primary; nodesByValue does the same
   * for secondaries.
   */
  public Map nodesByKey = new HashMap(0);
  public Map nodesByValue = new HashMap(0);
  public Dataset tree = null;
  /**
   * Must name a ValueHolder type with an accessible no-argument constructor before createNode is
   * used.
   */
  public Class nodeClass = null;

  public final int getCount() {
    return objects.size();
  }

  public final Object getValueAt(int index) {
    return objects.get(index);
  }

  public final int getColumnCount() {
    return allNodes.size();
  }

  public final ValueHolder getColumn(int index) {
    return (ValueHolder)allNodes.get(index);
  }

  /**
   * Returns null for a null argument, an unknown key, or no node under that key with that
   * secondary; otherwise it returns the first match in insertion order.
   */
  public final ValueHolder getEdge(Object primaryValue, Object secondaryValue) {
    if (primaryValue == null || secondaryValue == null)
      return null;

    List primaries = null;
    primaries = (List)nodesByKey.get(primaryValue);
    if (primaries == null)
      return null;

    int count = primaries.size();
    for (int i = 0; i < count; i++) {
      ValueHolder node = (ValueHolder)primaries.get(i);
      if (secondaryValue.equals(node.getSecondary()))
        return node;
    }

    return null;
  }

  public final boolean contains(Object nodeValue) {
    // A value counts as present if it equals a plain object or, failing that, a node.
    boolean result = objects.contains(nodeValue);
    if (!result)
      result = allNodes.contains(nodeValue);

    return result;
  }

  /**
   * Returns a fresh array; filtering comes before sorting, and a null filter keeps every object.
   */
  public final Object[] getChildren(Filter pathFilter, Comparator pathComparator) {
    Object[] result = null;
    if (pathFilter != null) {
      ArrayList filtered = new ArrayList(0);
      for (Iterator i = objects.iterator(); i.hasNext();) {
        Object item = i.next();
        if (pathFilter.accepts(item))
          filtered.add(item);
      }

      result = filtered.toArray();
    }
    else
      result = objects.toArray();

    if (pathComparator != null)
      Arrays.sort(result, pathComparator);

    return result;
  }

  public final ValueHolder[] getChildLinks(Filter linkFilter, Comparator linkComparator) {
    // With no filter, all nodes come back in insertion order and linkComparator is not applied.
    if (linkFilter == null)
      return (ValueHolder[])allNodes.toArray(new ValueHolder[0]);

    ArrayList filtered = new ArrayList(0);
    ValueHolder[] result = null;
    for (Iterator i = allNodes.iterator(); i.hasNext();) {
      Object link = i.next();
      if (linkFilter.accepts(link))
        filtered.add(link);
    }

    result = (ValueHolder[])filtered.toArray(new ValueHolder[0]);
    if (linkComparator != null)
      Arrays.sort(result, linkComparator);

    return result;
  }

  public final void remove(Object nodeValue) {
    removeNodesFor(nodeValue);
    // Listeners get event code 4 only after the indexes have been updated.
    fireEvent(nodeValue, 4);
  }

  @Override
  public void clear() {
    // Fires one change event, and only when at least one collection was non-empty.
    boolean changed = false;
    if (!allNodes.isEmpty()) {
      allNodes.clear();
      changed = true;
    }

    if (!objects.isEmpty()) {
      objects.clear();
      changed = true;
    }

    if (!nodesByKey.isEmpty()) {
      nodesByKey.clear();
      changed = true;
    }

    if (!nodesByValue.isEmpty()) {
      nodesByValue.clear();
      changed = true;
    }

    if (changed)
      fireChanged();
  }

  public final void addObject(Object value) {
    objects.add(value);
    if (tree != null) {
      tree.clear();
      tree = null;
    }
  }

  public final ValueHolder createNode(Object keyValue, Object valueValue) {
    try {
      // A null nodeClass throws NullPointerException; a reflective failure prints the trace and
      // returns null with nothing registered.
      ValueHolder node = (ValueHolder)nodeClass.newInstance();
      node.setPrimary(keyValue);
      node.setSecondary(valueValue);
      List primaries = null;
      List secondaries = null;

      // Repeated key/value pairs are allowed; each call appends another node to the existing
      // lists.
      if (this.nodesByKey.containsKey(keyValue)) {
        primaries = (List)this.nodesByKey.get(keyValue);
        primaries.add(node);
      }
      else {
        primaries = new ArrayList(1);
        primaries.add(node);
        this.nodesByKey.put(keyValue, primaries);
      }

      if (this.nodesByValue.containsKey(valueValue)) {
        secondaries = (List)this.nodesByValue.get(valueValue);
        secondaries.add(node);
      }
      else {
        secondaries = new ArrayList(1);
        secondaries.add(node);
        this.nodesByValue.put(valueValue, secondaries);
      }

      allNodes.add(node);
      if (tree != null) {
        tree.clear();
        tree = null;
      }
      return node;
    }
    catch (InstantiationException e) { e.printStackTrace(); }
    catch (IllegalAccessException e) { e.printStackTrace(); }
    return null;
  }

  /**
   * The value is treated both as a primary key and as a secondary value. For example, nodes (a,b)
   * and (c,a) are both removed by removeNodesFor(a), each unlinked from the other map's list and
   * from allNodes. The value's own lists are emptied but stay in the maps.
   */
  public final void removeNodesFor(Object value) {
    objects.remove(value);
    List primaries = (List)nodesByKey.get(value);
    List secondaries = (List)nodesByValue.get(value);

    Object keyValue = null;
    Object valueValue = null;
    List allValues = null;
    ValueHolder node = null;
    if (primaries != null && !primaries.isEmpty()) {
      for (Iterator i = primaries.iterator(); i.hasNext();) {
        node = (ValueHolder)i.next();
        valueValue = node.getSecondary();
        allValues = (List)nodesByValue.get(valueValue);
        if (allValues != null && !allValues.isEmpty())
          allValues.remove(node);
        allNodes.remove(node);
      }

      primaries.clear();
    }

    if (secondaries != null && !secondaries.isEmpty()) {
      for (Iterator j = secondaries.iterator(); j.hasNext();) {
        node = (ValueHolder)j.next();
        keyValue = node.getPrimary();
        allValues = (List)nodesByKey.get(keyValue);
        if (allValues != null && !allValues.isEmpty())
          allValues.remove(node);
        allNodes.remove(node);
      }

      secondaries.clear();
    }

    if (tree != null) {
      tree.clear();
      tree = null;
    }
  }
}
