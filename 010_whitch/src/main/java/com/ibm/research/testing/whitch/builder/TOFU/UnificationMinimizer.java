/*
 * Shrinks a shared Tuples by repeatedly replacing a pair that unifies with their merged tuple. A
 * merge is taken only if it gives a variable a concrete value and the constraint, TRUE by default,
 * accepts the merged tuple.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;

import java.util.Iterator;

final class UnificationMinimizer {
    private Tuples tuples;
    private Constraint cons;
    
    public UnificationMinimizer(Tuples tuples, Constraint cons) {
	this.tuples = tuples;
	this.cons = cons;
    }
    
    public UnificationMinimizer(Tuples tuples) {
	this(tuples, Constraint.TRUE);
    }

    public void run() {
	Unification unification = findConsistentUnification();
	// After each merge the collection has changed, so the search starts again from the beginning.
	while(unification != null && unification.isRefinement()) {
	    Tuple t = unification.getUnifiedTuple();
	    tuples.remove(unification.getTuple1());
	    tuples.remove(unification.getTuple2());
	    tuples.add(t);
	    unification = findConsistentUnification();
	}
    }

    private Unification findConsistentUnification() {
	Iterator it = tuples.iterator();
	while(it.hasNext()) {
	    Tuple tuple = (Tuple) it.next();
	    Unification u = TupleUtil.findUnification(tuples, tuple);
	    if(u != null) {
		// The substitution must bind a variable of this tuple to a concrete value.
		if(TupleUtil.isRefinedBy(tuple, u.getSubstitution())) {
		    if(cons.isSatisfiedBy(u.getUnifiedTuple())) {
			return u;
		    }
		}
	    }
	}
	return null;
    }
}
