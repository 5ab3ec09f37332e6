/*
 * Holds two tuples and the substitution that unifies them. isRefinement tells whether that
 * substitution binds a variable in either tuple to a concrete value. getUnifiedTuple applies it to
 * a copy of the first tuple.
 */
package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Tuple;

import java.util.Map;

final class Unification {
	private Tuple t1;
	private Tuple t2;
	private Map sub;

	public Unification(Tuple t1, Tuple t2, Map sub) {
		this.t1 = t1;
		this.t2 = t2;
		this.sub = sub;
	}

	public Tuple getTuple1() {
		return t1;
	}

	public Tuple getTuple2() {
            return t2;
        }
	
	public Map getSubstitution() {
		return sub;
	}

	public boolean isRefinement() {
		if(TupleUtil.isRefinedBy(t1, sub) || TupleUtil.isRefinedBy(t2, sub)) {
			return true;
		}
		return false;
	}

	public Tuple getUnifiedTuple() {
		// Works on a copy, so the stored first tuple stays unchanged.
		Tuple result = new Tuple(t1);
		TupleUtil.substitute(result, sub);
		return result;
	}

	@Override
	public String toString() { 
		return t1 + "," + t2 + sub;
	}
}
