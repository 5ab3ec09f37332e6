/*
 * Wraps another AssignmentGenerator, by default the exhaustive one, and passes on only those
 * assignments whose substitution into a copy of the tuple satisfies the given constraint.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * returns consistent assignments for variables in a tuple, i.e. those
 * assignments from the underlying generator for which the substituted
 * tuple satisfies the given constraint
 */
public final class FilteredAssignmentGenerator implements AssignmentGenerator {
  private Constraint tupleCons;
  private AssignmentGenerator assignmentGenerator;
  
  public FilteredAssignmentGenerator(Constraint tupleCons) {
    this(tupleCons, new ExhaustiveAssignmentGenerator());
  }
  
  public FilteredAssignmentGenerator(Constraint tupleCons, AssignmentGenerator assignmentGenerator) {
    this.tupleCons = tupleCons;
    this.assignmentGenerator = assignmentGenerator;
  }
  
  public Iterator generate(Tuple t) {
    return new CAIterator(t, null);
  }

  public Iterator generate(Tuple t, List comps) {
    return new CAIterator(t, comps);
  }
  
  private class CAIterator implements Iterator {
    private Tuple tuple;
    private Iterator it;
    private Map nextConAssign;

    public CAIterator(Tuple tuple, List comps) {
      this.tuple = tuple;
      // The same comparator list is passed to the underlying generator, so filtering keeps the
      // order in which it produces assignments.
      it = assignmentGenerator.generate(tuple, comps);
    }

    /**
     * Looks ahead and caches the next accepted assignment, so repeated calls return true without
     * consuming more; rejected assignments are skipped for good.
     */
    public boolean hasNext() {
      if (nextConAssign != null)
        return true;
      while (it.hasNext()) {
        Map sub = (Map)it.next();
        // Substitutes into a copy so that the tuple keeps its variables for the assignments still
        // to be tested.
        Tuple newTuple = new Tuple(tuple);
        TupleUtil.substitute(newTuple, sub);
        if (tupleCons.isSatisfiedBy(newTuple)) {
          nextConAssign = sub;
          return true;
        }
      }
      nextConAssign = null;
      return false;
    }

    /**
     * Returns the assignment cached by hasNext if there is one; otherwise it searches the same way
     * without caching and throws when none is left.
     */
    public Object next() {
      if (nextConAssign != null) {
        Map result = nextConAssign;
        nextConAssign = null;
        return result;
      }
      while (it.hasNext()) {
        Map sub = (Map)it.next();
        Tuple newTuple = new Tuple(tuple);
        TupleUtil.substitute(newTuple, sub);
        if (tupleCons.isSatisfiedBy(newTuple))
          return sub;
      }
      throw new NoSuchElementException();
    }
    
    public void remove() {
      throw new UnsupportedOperationException("Filtered assignment iterators are read-only");
    }
  }
}
