/*
 * Callback contract for delivering loaded data as two entity trees and an entity graph;
 * FanLensBrowser implements it by printing a notice.
 */
package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.vistools.data.graph.impl.EntityGraph;
import com.ibm.research.vistools.data.tree.impl.EntityTree;

public interface IDataLoadListener
{
    public void dataLoaded(EntityTree acttree,
    	                   EntityTree orgtree,
    	                   EntityGraph socialnet);
}

// End of interface IDataLoadListener
