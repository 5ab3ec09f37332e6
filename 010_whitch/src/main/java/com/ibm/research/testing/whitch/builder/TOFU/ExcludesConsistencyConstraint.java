package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.Variable;

import java.util.Iterator;
import java.util.Map;

/**
 * This constraint ensures that tuples in the result table do not intersect
 * with any tuple in the excludes table
 *
 * The check is done on ground tuples.  If a tuple contains variables, each
 * variable whose type has a single value is replaced by that value and every
 * other variable by a placeholder; the resulting tuple is consistent if it
 * unifies with no tuple in the excludes table
 */
public class ExcludesConsistencyConstraint implements Constraint {
  private Tuples excludes;
  private Constraint gcc;
  
  public ExcludesConsistencyConstraint(Tuples excludes) {
    this.excludes = excludes;
    gcc = new GroundECC();
  }
  
  /**
   * Objects that are not Tuples never satisfy this constraint.
   */
  public boolean isSatisfiedBy(Object o) {
    if (o instanceof Tuple) {
      Tuple t = (Tuple)o;
      return isConsistent(t);
    }
    return false;
  }
  
  public boolean isConsistent(Tuple t) {
    Tuple newTuple = null;
    // A ground tuple is checked as it is, without a copy.
    if (TupleUtil.isGround(t))
      newTuple = t;
    else
      newTuple = makeGround(t);
    return gcc.isSatisfiedBy(newTuple);
  }

  /**
   * Works on a copy. A variable whose type has exactly one value takes that value; every other
   * variable is set to this constraint object.
   */
  public Tuple makeGround(Tuple t) {
    Tuple result = new Tuple(t);
    int n = t.size();
    for (int i = 0; i < n; i++) {
      Object o = t.get(i);
      if (o instanceof Variable) {
        Attribute d = t.getProfile().getAttribute(i);
        if (d.getType().size() != 1) {
          result.set(i, this);
        } else
          result.set(i, d.getType().get(0));
      }
    }
    return result;
  }

  /**
   * Checks a ground tuple against the enclosing instance's excludes table.
   */
  private class GroundECC implements Constraint {
    public GroundECC() {}
    
    public boolean isSatisfiedBy(Object o) {
      if (o instanceof Tuple) {
        Tuple t = (Tuple)o;
        return isConsistent(t);
      }
      return false;
    }
    
    /**
     * The tuple is rejected as soon as any exclude unifies with it. An empty excludes table
     * accepts every tuple.
     */
    public boolean isConsistent(Tuple t) {
      for (Iterator it = excludes.iterator(); it.hasNext(); ) {
        Tuple exclude = (Tuple)it.next();
        Map unification = TupleUtil.unify(t, exclude);
        if (unification != null)
          return false;
      }
      return true;
    }
  }
}
