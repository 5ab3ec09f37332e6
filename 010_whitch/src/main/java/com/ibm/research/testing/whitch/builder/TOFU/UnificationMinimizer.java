package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;

import java.util.Iterator;

/**
 * Repeatedly replaces a pair of unifying tuples with their unified tuple, while the merge binds a
 * variable of the scanned tuple to a value and the result satisfies cons. Stops when no such pair
 * is found.
 */
final class UnificationMinimizer {
    private Tuples Tuples;
    private Constraint cons;
    
    public UnificationMinimizer(Tuples Tuples, Constraint cons) {
	this.Tuples = Tuples;
	this.cons = cons;
    }
    
    public UnificationMinimizer(Tuples Tuples) {
	this(Tuples, Constraint.TRUE);
    }

    public void run() {
	Unification unification = findConsistentUnification();
	while(unification != null && unification.isRefinement()) {
	    Tuple t = unification.getUnifiedTuple();
	    // The merged tuple replaces both originals, so each step leaves one tuple fewer.
	    Tuples.remove(unification.getTuple1());
	    Tuples.remove(unification.getTuple2());
	    Tuples.add(t);
	    unification = findConsistentUnification();
	}
    }

    private Unification findConsistentUnification() {
	Iterator it = Tuples.iterator();
	while(it.hasNext()) {
	    Tuple tuple = (Tuple) it.next();
	    Unification u = TupleUtil.findUnification(Tuples, tuple);
	    if(u != null) {
		// A tuple matched only with itself binds variables to themselves, fails this test and is
		// skipped.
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
