/*
 * Graph data model contract: element removal that may throw ModelException, filtered and sorted
 * child and child-link lookups, and edge lookup between two nodes.
 */
package com.ibm.research.fanlensbrowser;

import java.util.Comparator;

public interface GraphQuery extends DataModel,NodeSet
{
  public void remove(Object element)
    throws ModelException;

  public Object[] getChildren(Filter filter,Comparator comp);

  public ValueHolder[] getChildLinks(Filter filter,Comparator comp);

  public ValueHolder getEdge(Object from,Object to);
}
