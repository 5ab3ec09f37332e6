/*
 * Presents a named list of tuples that forwards every list operation to a wrapped Tuples object
 * and pairs it with a TuplesStatistics describing that list's coverage. The implicit super() call
 * uses the protected no-argument Tuples constructor, so this object's own inherited list and
 * profile stay unset, and the overridden methods read and change only the wrapped list. Change
 * notifications are therefore sent by the wrapped list to its observers, not by this wrapper. The
 * first four constructors build a DefaultTuplesStatistics over the wrapped list; the last takes a
 * prepared one.
 */
package com.ibm.research.testing.whitch;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Wrap Tuples and provide the coverage statistics for them.
 */
public class StatisticalTuples extends Tuples {
    private Tuples tuples;
    private TuplesStatistics statistics; 
    private String name;

	/**
	 * Create new StatisticalTuples.
	 */
	public StatisticalTuples(String name, Tuples tuples, int interactionLevel) {
		this.name      = name;
		this.tuples    = tuples;
		// Without a coverage factor argument, 1 is passed.
		this.statistics = new DefaultTuplesStatistics(tuples, interactionLevel,  1);
	}

	public StatisticalTuples(String name, Tuples tuples, int interactionLevel, int coverageFactor) {
		this.name      = name;
		this.tuples    = tuples;
		this.statistics = new DefaultTuplesStatistics(tuples, interactionLevel,  coverageFactor);
	}

	/**
	 * The interactions list is passed to the statistics as given.
	 */
	public StatisticalTuples(String name, Tuples tuples, int interactionLevel, List interactions) {
		this.name      = name;
		this.tuples    = tuples;
		this.statistics = new DefaultTuplesStatistics(tuples, interactionLevel,  1, interactions);
	}

	public StatisticalTuples(String name, Tuples tuples, int interactionLevel, int coverageFactor, List interactions) {
		this.name      = name;
		this.tuples    = tuples;
		this.statistics = new DefaultTuplesStatistics(tuples, interactionLevel,  coverageFactor, interactions);
	}
	
	/**
	 * The supplied statistics object is stored as is; nothing here checks that it was built over
	 * the same tuples.
	 */
	public StatisticalTuples(String name, Tuples tuples, TuplesStatistics statistics) {
		this.name       = name;
		this.tuples     = tuples;
		this.statistics = statistics;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setName(String name){
		this.name = name;
	}

	public TuplesStatistics getStatistics() {
		return statistics;
	}

	/**
	 * The methods from here on forward to the wrapped list and return its result unchanged.
	 */
	public int size() {
		return tuples.size();
	}

	public Object get(int index) {
		return tuples.get(index);
	}

	public boolean add(Tuple tuple) {
		return tuples.add(tuple);
	}

	public boolean add(int index, Tuple tuple) {
		return tuples.add(index, tuple);
	}

	public boolean isEmpty() {
		return tuples.isEmpty();
	}

	public Object[] toArray() {
		return tuples.toArray();
	}

	public void add(int index, Object element) {
		tuples.add(index, element);
	}

	public Object remove(int index) {
		return tuples.remove(index);
	}

	public Object set(int index, Object element) {
		return tuples.set(index, element);
	}

	public boolean moveUp(int index) {
		return tuples.moveUp(index);
	}

	public boolean moveDown(int index) {
		return tuples.moveDown(index);
	}

	public boolean contains(Tuple tuple) {
		return tuples.contains(tuple);
	}

	public void clear() {
		tuples.clear();
	}

	public String view() {
		return tuples.view();
	}

    /**
     * Returns the name, unlike Tuples.toString, which renders every tuple.
     */
    public String toString(){ return getName();}

	public int indexOf(Object o) {
		return tuples.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return tuples.lastIndexOf(o);
	}

	public boolean add(Object o) {
		return tuples.add(o);
	}

	public boolean contains(Object o) {
		return tuples.contains(o);
	}

	public boolean remove(Object o) {
		return tuples.remove(o);
	}

	public boolean addAll(int index, Collection c) {
		return tuples.addAll(index, c);
	}

	public boolean addAll(Collection c) {
		return tuples.addAll(c);
	}

	public boolean containsAll(Collection c) {
		return tuples.containsAll(c);
	}

	public boolean removeAll(Collection c) {
		return tuples.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		return tuples.retainAll(c);
	}

	public Iterator iterator() {
		return tuples.iterator();
	}

	public List subList(int fromIndex, int toIndex) {
		return tuples.subList(fromIndex, toIndex);
	}

	public ListIterator listIterator() {
		return tuples.listIterator();
	}

	public ListIterator listIterator(int index) {
		return tuples.listIterator(index);
	}

	public Object[] toArray(Object[] a) {
		return tuples.toArray(a);
	}

	public TypeProfile getTypeProfile() {
		return tuples.getTypeProfile();
	}

	public List getAttributeValues(int attIndex) {
		return tuples.getAttributeValues(attIndex);
	}

	/**
	 * Copies the wrapped tuples and builds a new DefaultTuplesStatistics over the copy with the
	 * same interaction level, coverage factor and interactions. As a result, a statistics object
	 * given to the last constructor is not carried into the clone.
	 */
	public Object clone() {
		return new StatisticalTuples(this.name, (Tuples)tuples.clone(),
			statistics.getInteractionLevel(), statistics.getCoverageFactor(),
			statistics.getInteractions());
	}
    
    /**
     * The argument is handed to Tuples.containsAny as a plain Tuples.
     */
    public boolean containsAny(StatisticalTuples ts){
        return tuples.containsAny(ts);
    }

}
