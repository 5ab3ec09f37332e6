package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;

import java.util.Iterator;
import java.util.Set;

/**
 * a result table may contain more tuples than an uninstantiated table.  by
 * finding a dominant (i.e., smaller) subset, we may decrease the number of
 * tuples to be exercised, and hence, executed
 *
 * to find such a subset, form a bipartite graph with the instantiated tuples
 * on one side and the uninstantiated tuples on the other side.  an edge between
 * two tuples exists if the two tuples unify (that is, the uninstantiated tuple
 * is parent of the instantiated tuple).  instantiated tuples with the fewest
 * edges are removed one by one, as long as they are not the only instantiated
 * tuple covering some uninstantiated tuple
 */
final class DominantMinimizer {
  private static DominantMinimizer instance;
  
  private Tuples instantiated;
  private Tuples uninstantiated;
  
  public DominantMinimizer(Tuples instantiated, Tuples uninstantiated) {
    this.instantiated = instantiated;
    this.uninstantiated = uninstantiated;
  }

  public void run() {
    BipartiteGraph g = new BipartiteGraph();
    for (Iterator it = instantiated.iterator(); it.hasNext(); ) {
      Tuple t = (Tuple)it.next();
      g.addLeftVertex(t);
    }
    for (Iterator it = uninstantiated.iterator(); it.hasNext(); ) {
      Tuple t = (Tuple)it.next();
      g.addRightVertex(t);
    }
    for (Iterator it = instantiated.iterator(); it.hasNext(); ) {
      Tuple tuple = (Tuple)it.next();
      // Each instantiated tuple is linked to every uninstantiated tuple it unifies with.
      Set brothers = TupleUtil.findAllUnify(uninstantiated, tuple);
      g.addEdges(tuple, brothers);
    }
    // This is a greedy loop. Each pass removes one instantiated tuple that is not the sole cover
    // of any uninstantiated tuple, so the loop ends when every remaining tuple is a sole provider.
    // Removals also shrink the caller's instantiated table.
    Tuple worstTuple = findLeastSupportive(g);
    while (worstTuple != null) {
      // The graph is updated before the next search, so sole-provider status reflects the removal.
      g.removeLeftVertex(worstTuple);
      instantiated.remove(worstTuple);
      worstTuple = findLeastSupportive(g);
    }
  }

  private Tuple findLeastSupportive(BipartiteGraph g) {
    int coverage = Integer.MAX_VALUE;
    Tuple result = null;
    for (Iterator it = instantiated.iterator(); it.hasNext(); ) {
      Tuple t = (Tuple)it.next();
      int currCoverage = g.getNumEdgesFromLeft(t);
      // The strict < keeps the first tuple in iteration order on ties. Tuples with no edges have
      // coverage 0 and are never sole providers, so they go first.
      if (currCoverage < coverage && !g.isSoleProviderLeft(t)) {
        coverage = currCoverage;
        result = t;
      }
    }
    return result;
  }
}
