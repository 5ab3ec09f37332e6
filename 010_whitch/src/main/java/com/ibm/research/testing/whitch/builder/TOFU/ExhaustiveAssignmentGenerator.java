/*
 * Enumerates every combination of values for the variables of a tuple, like an odometer. Each
 * variable position holds an iterator over its attribute's type. The rightmost position that still
 * has values advances, and each position after it restarts. Every call to next returns the same
 * map from Variable to value, updated in place, so a caller that wants to keep an assignment must
 * copy it.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Variable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * returns all assignments for variables in a tuple
 */
public class ExhaustiveAssignmentGenerator implements AssignmentGenerator {
  public Iterator generate(Tuple t) {
    return new AIterator(t, null);
  }

  /**
   * comps is indexed by tuple position and needs a Comparator at each variable position; the
   * comparator is handed to that type's iterator.
   */
  public Iterator generate(Tuple t, List comps) {
    return new AIterator(t, comps);
  }
  
  private class AIterator implements Iterator {
    private Map currAssign;
    /**
     * Holds one iterator per tuple position; entries for non-variable positions stay null.
     */
    private Iterator[] values;
    
    public AIterator(Tuple tuple, List comps) {
      this.tuple = tuple;
      this.comps = comps;
      values = new Iterator[tuple.size()];
      currAssign = new HashMap();
      initialize();
    }
    
    private void initialize() {
      initialize(0);
    }

    /**
     * Gives fresh iterators to the variable positions from start onward, which restarts their
     * values during an odometer step.
     */
    private void initialize(int start) {
      int n = tuple.size();
      for (int i = start; i < n; i++) {
        if (TupleUtil.isVariable(tuple, i)) {
          Attribute d = tuple.getProfile().getAttribute(i);
          if (comps == null)
            values[i] = d.getType().iterator();
          else {
            Comparator comp = (Comparator)comps.get(i);
            values[i] = d.getType().iterator(comp);
          }
        }
      }
    }
    
    /**
     * True while any variable position has values left, so a tuple with no variables yields no
     * assignment.
     */
    public boolean hasNext() {
      int n = tuple.size();
      for (int i = 0; i < n; i++)
        if (values[i] != null && values[i].hasNext())
          return true;
      return false;
    }
    
    /**
     * The first call takes the first value of each variable. Each later call finds the rightmost
     * variable k with values left, restarts the positions after k, and reassigns from k on.
     * Example: X in {a,b} and Y in {1,2} give {X=a,Y=1}, {X=a,Y=2}, {X=b,Y=1}, {X=b,Y=2}.
     */
    public Object next() {
      if (firstTime) {
        firstTime = false;
        for (int i = 0; i < tuple.size(); i++) {
          Object value = tuple.get(i);
          if (value instanceof Variable)
            currAssign.put(value, values[i].next());
        }
        return currAssign;
      }
      int k;
      for (k = values.length-1;
           k >= 0 && !(TupleUtil.isVariable(tuple, k) && values[k].hasNext());
           k--)
        ;
      if (k == -1)
        throw new NoSuchElementException();
      initialize(k+1);
      for (int i = k; i < values.length; i++) {
        Object value = tuple.get(i);
        if (value instanceof Variable)
          currAssign.put(value, values[i].next());
      }
      return currAssign;
    }
    
    public void remove() {
      throw new UnsupportedOperationException();
    }
    
    private boolean firstTime = true;
    private List comps;
    private Tuple tuple;
  }
}
