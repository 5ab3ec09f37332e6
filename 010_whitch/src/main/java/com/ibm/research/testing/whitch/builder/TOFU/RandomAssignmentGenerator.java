package com.ibm.research.testing.whitch.builder.TOFU;

import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Variable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The RandomAssignmentGenerator class is used to generate random assignments
 * to the variables of a Tuple.
 */
public final class RandomAssignmentGenerator implements AssignmentGenerator
{
    // State.
    private int maxTries;

    /** Construct an instance that will generate random assignments.
     * The iterator generated using this instance
     * will generate maxTries assignments.
     */
    public RandomAssignmentGenerator(int maxTries) {
	this.maxTries = maxTries;
    }

    /** Comparator lists are not supported by this assignment generator.
     * A java.lang.UnsupportedOperationException is thrown if
     * comps is not null.
     */
    public Iterator generate(Tuple tuple, List comps) {
        if(comps != null) {
            throw new UnsupportedOperationException("Comparators not supported for random assignment generation.");
        }
	return generate(tuple);
    }

    /** Return an Iterator that yields maxTries random assignments
     * of the variables in the Tuple.
     * @return An iterator over random assignments of variables in tuple.
     */
    public Iterator generate(Tuple tuple) {
	// Every variable position gets an independent uniform pick from its attribute's type values.
	// Positions holding values are left out of the map.
	final class RIterator implements Iterator {
	    // State;
	    private int count = 0;
	    private Random rand;
	    private Map currAssign;

	    public RIterator() {
		currAssign = new HashMap();
		int n = tuple.size();
		// The generator is unseeded, so sequences differ between runs.
		rand = new Random();
	    }

	    public boolean hasNext() {
		return count < maxTries;
	    }

	    /**
	     * Every call returns the same map instance, overwritten in place, so a caller keeping
	     * several assignments must copy each one. Calling next past maxTries still draws a new
	     * assignment.
	     */
	    public Object next() {
		++count;
		int n = tuple.size();
		for(int i = 0; i < n; i++) {
		    Object v = tuple.get(i);
		    if(v instanceof Variable) {
			Attribute attribute = tuple.getProfile().getAttribute(i);
			int ceiling = attribute.getType().size();
			// nextInt throws IllegalArgumentException when the attribute's type has no values.
			int index = rand.nextInt(ceiling);
			Object value = attribute.getType().get(index);
			currAssign.put(v, value);
		    }
		}	
		return currAssign;
	    }

	    public void remove() {
		throw new UnsupportedOperationException();
	    }
	}
	return new RIterator();	
    }
}
