package com.ibm.research.testing.whitch;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A Type that represents the continuous integer interval from a start 
 * integer to and end integer.
 */
public final class IntegerIntervalType extends Type {

	private int start, end;

	private IntegerIntervalType(String name, int start, int end) {
		super(name);
		this.start = start;
		this.end = end;
	}

	public static IntegerIntervalType getInstance(String name, int start, int end){
		if (start > end) {
			throw new IllegalArgumentException("The start value of an interval must be <= the end value.");
		}
		return new IntegerIntervalType(name, start, end);
	}

	public int size() {
		// Both ends are included. For example, 3..5 gives 3.
		return (end-start)+1;
	}

	public Object get(int index) {
		// The index is not range-checked. Index 0 gives start.
		return new Integer(start+index);
	}
	
	public Iterator iterator() {
		return new Iterator() {
			private int nextInt = start;
			
    		public boolean hasNext() {
    			if (nextInt <= end) {
    				return true;
    			} else {
    				return false;
    			}
    		}
    		
    		public Object next() {
    			if (nextInt > end) {
    				throw new NoSuchElementException();
    			} else {
    				return new Integer(nextInt++);
    			}
    		}
    		
    		public void remove() {
	    		throw new UnsupportedOperationException("Types are immutable.");
    		} 
		};
	}


	 public Iterator iterator(final Comparator c){
	 	// The values are copied into an array because Arrays.sort needs one to apply the given
	 	// comparator.
	 	final Integer[] values = new Integer[end-start+1];
	 	
	 	for (int i = start; i <= end; i++) {
	 		values[i-start] = new Integer(i);
	 	}
	 	
    	Arrays.sort(values, c);
	    	
		return new Iterator() {
			private int nextInt = 0;
			

    		public boolean hasNext() {
    			if (nextInt < values.length) {
    				return true;
    			} else {
    				return false;
    			}
    		}

    		public Object next() {
    			if (nextInt >= values.length) {
    				throw new NoSuchElementException();
    			} else {
    				return values[nextInt++];
    			}
    		}

    		public void remove() {
	    		throw new UnsupportedOperationException("Types are immutable.");
    		}
		};
	}
	 
	public String view() {
		return "Integer["+start+".."+end+"]";
	}

	/**
	 * Returns the start element of the interval.
	 */	
	public int getStart() {
		return start;
	}
	
	/**
	 * Returns the end element of the interval.
	 */	
	public int getEnd() {
		return end;
	}
	
	/**
	 * each type should implement this way of checking. 
	 */	
	public boolean check(Object value) {
		// Returns false for every value.
		return false;
	}

	/**
	 * Compare two Integer interval types. 
	 * Returns true if they have the same start and end integers.
	 * 
	 * @param obj the Object to be compaired.
	 * @return true if the obj is the same object as this one.
	 */	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		} else {
			IntegerIntervalType other = (IntegerIntervalType) obj;
			// The name is not compared, only the two ends.
			if (start == other.start && end == other.end) {
				return true;
			} else {
				return false;
			}
		}
	}
}
