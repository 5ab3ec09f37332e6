/*
 * Keeps an ordered list of tuples that all belong to one type profile, and announces insertions,
 * removals, replacements and reorderings to its Observable observers. Each change goes through a
 * private notify helper, which sends a small operation object holding the affected indices and,
 * where relevant, the tuple that left the list. A TuplesStatistics registers on this list and
 * dispatches on those operation classes. Several bulk List methods pass straight to the backing
 * list instead of going through those helpers.
 */
package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * Sequence of tuples. Support methods to work with n-dimensional 
 * covering arrays.
 */
public class Tuples extends Observable implements List, Cloneable {
    /**
     * Holds only Tuple objects when filled through the add and set methods.
     */
    private List data;
	private TypeProfile profile;

	/**
	 * Leaves data and profile null; used by the StatisticalTuples subclass, which overrides the
	 * list methods and delegates them.
	 */
	protected Tuples() {}

	public Tuples(TypeProfile profile){
		this.profile = profile;
		this.data     = new ArrayList();
	}

	public int size() {
		return this.data.size();
	}
    
    public Object get(int index){
        return this.data.get(index);
    }
    
    public boolean add(Tuple tuple){
        // Appends by inserting at index size(), so the observer sees the new last index.
        return add(size(), tuple);
    }
    
    /**
     * Index may equal size() to append: for a list of 3, index 3 adds a fourth element. A tuple
     * whose profile is not equal to this list's profile is refused by returning false, before
     * anything changes or is announced.
     */
    public boolean add(int index, Tuple tuple) {
        if (tuple == null) 
            throw new NullPointerException("can't add null to the tuples");
        if (index < 0 || index > size()) 
            throw new IndexOutOfBoundsException("can't access index " + index);
        if (!this.profile.equals(tuple.getProfile())) 
            return false;
        
        this.data.add(index, tuple);
        
        // Sent after the insertion, so observers can read the new tuple at the index.
        this.notifyObserversAddTuple(index);
        
        return true;
    }
    
    public boolean isEmpty(){
        return this.data.isEmpty();
    }
    
    public Object[] toArray(){
        return this.data.toArray();
    }
    
    public void add(int index, Object element){
        if (element == null) 
            throw new NullPointerException("can't add null to the tuples");
        // Lets the List interface insert go through the typed path, so the profile check and
        // notification apply.
        if (element instanceof Tuple) {
            this.add(index, (Tuple) element);               
        } else
            throw new ClassCastException("only an instance of a Tuple class can be added to the Tuples");
    }
    
    /**
     * Valid indices run from 0 to size()-1, so on an empty list every index throws.
     */
    public Object remove(int index){
        if (index < 0 || index > size() - 1) 
            throw new IndexOutOfBoundsException("can't access index " + index);
            
        Tuple testCase = (Tuple) this.data.remove(index);
        
        // The removed tuple travels with the event because it is no longer reachable through the
        // list.
        this.notifyObserversRemoveTuple(index, testCase);    
        
        return testCase;
    }

    public Object set(int index, Object element){
        if (index < 0 || index > size()) 
            throw new IndexOutOfBoundsException("can't access index " + index);
        if (element == null) 
            throw new NullPointerException("can't add null to the tuples");
        if (!(element instanceof Tuple))
            throw new ClassCastException("only an instance of a Tuple class can be added to the Tuples"); 
        Tuple newTuple = (Tuple) element;           
        // Unlike add, a profile mismatch here throws instead of returning false.
        if (! this.profile.equals(newTuple.getProfile())) 
            throw new IllegalArgumentException("tuple profile doesn't match the profile of the tuples");  
            
        Tuple oldTuple = (Tuple) this.data.set(index, newTuple);       
        
        // Observers get the replaced tuple; the new one is at the index.
        this.notifyObserversSetTuple(index, oldTuple);
            
        return oldTuple;
    }
       
    /**
     * Move test case up in the order that is defined within the test case space.
	 * @param index
	 * @return true if the test case was moved, and false otherwise
	 */
	public boolean moveUp(int index) {
		// Index 0 is already first and cannot go up. For size 4 and index 2, the tuple at 2 is
		// taken out and reinserted at 1, so the tuples at 1 and 2 trade places and observers get
		// (2, 1).
		if ((index < 1) || (index > this.size()-1))
			return false;
		
		this.data.add(index-1, this.data.remove(index));
    
  		this.notifyObserversOrderChange(index,index-1);
		return true;
	}

	/**
	 * Move test case down  in the order that is defined within the test case space.
	 * @param index
	 * @return true if the test case was moved, and false otherwise
	 */
	public boolean moveDown(int index) {
		// The last index cannot go down. Taking out the tuple at index+1 and reinserting it at
		// index swaps the pair: index 1 in a list of 4 swaps positions 1 and 2 and reports (1, 2).
		if ((index < 0) || (index > this.size()-2))
			return false;
			
		this.data.add(index, this.data.remove(index + 1));

    	this.notifyObserversOrderChange(index,index+1);		
		return true;
		
	}

	/**
	 * Uses Tuple.equals, which needs the same profile object and the same values, with any two
	 * DontCare values counted as equal.
	 */
	public boolean contains(Tuple tuple) {
		if (tuple == null) return false;
		if (this.size() == 0) return false;
		
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).equals(tuple)) return true;
		}
		return false;
	}
	
	public void clear() {
		this.data.clear();
	}

    public String view() {
      	String nl = System.getProperty("line.separator");
      	StringBuffer sb = new StringBuffer();
      	int len = this.size();
      	for (int i = 0; i < len; i++) {
        	if (i > 0)
          		sb.append(nl);
        	sb.append( this.get(i).toString());
      	}
      	return sb.toString();
    }
    
    public String toString(){
    	return view();
    }

	public int indexOf(Object o) {
		return this.data.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return this.data.lastIndexOf(o);
	}

	public boolean add(Object o) {
		if (o == null) 
            throw new NullPointerException("can't add null to the tuples");
        if (o instanceof Tuple) {
            return this.add((Tuple) o);               
        } else
            throw new ClassCastException("only an instance of a Tuple class can be added to the Tuples");
	}

	public boolean contains(Object o) {
		return this.data.contains(o);
	}

	public boolean remove(Object o) {
		return this.data.remove(o);
	}

	public boolean addAll(int index, Collection c) {
		return this.data.addAll(index, c);
	}

	public boolean addAll(Collection c) {
		return this.data.addAll(c);
	}

	public boolean containsAll(Collection c) {
		return this.data.containsAll(c);
	}

	public boolean removeAll(Collection c) {
		// Removes every occurrence one by one so that observers are notified of each removal.
		Iterator iter = c.iterator();// collection of Tuples to delete
		while (iter.hasNext()) {
			Object o = iter.next();
			int index = this.data.indexOf(o);
			// indexOf is repeated after each removal because the indices after the removed one
			// shift down by one.
			while (index >= 0) {
				this.remove(index);
				index = this.data.indexOf(o);
			}
		}
		return true;
	}

	public boolean retainAll(Collection c) {
		return this.data.retainAll(c);
	}

	public Iterator iterator() {
		return this.data.iterator();
	}

	public List subList(int fromIndex, int toIndex) {
		return this.data.subList(fromIndex, toIndex);
	}

	public ListIterator listIterator() {
		return this.data.listIterator();
	}

	public ListIterator listIterator(int index) {
		return this.data.listIterator(index);
	}

	public Object[] toArray(Object[] a) {
		return this.data.toArray(a);
	}

	public TypeProfile getTypeProfile() {
		return this.profile;
	}
	
	/**
	 * Returns one value per tuple, in list order. For three tuples and attIndex 1, the result
	 * holds the three values of attribute 1.
	 */
	public List getAttributeValues(int attIndex) {
		List result = new ArrayList();
		// TODO: Make this more generic?
		int maxIndex = this.getTypeProfile().size()-1;
		
		if ((attIndex < 0) || (attIndex > maxIndex)) 
            throw new IndexOutOfBoundsException("The dimension index must be >= 0 and < " + maxIndex);
 
		Iterator it = this.iterator();
		while (it.hasNext()) {
			Tuple tuple = (Tuple)it.next();
			result.add(tuple.get(attIndex));
		}
		return result;
	
	}

	private void notifyObserversAddTuple(int index) {
	    // Observable.notifyObservers sends nothing unless setChanged was called first. The
	    // observer count check also avoids building an operation object nobody receives.
	    if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new AddTupleOperation(index));
        	this.clearChanged();
      	}
	}
	
	private void notifyObserversRemoveTuple(int index, Tuple test) {
	    if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new RemoveTupleOperation(index, test));
        	this.clearChanged();
      	}
	}	
	
	private void notifyObserversSetTuple(int index, Tuple test) {
	    if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new SetTupleOperation(index, test));
        	this.clearChanged();
      	}
	}	
	
	private void notifyObserversOrderChange(int indexI, int indexJ) {
	    if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new ChangeOrderOperation(indexI, indexJ));
        	this.clearChanged();
      	}
	}	
	
	public static class AddTupleOperation extends ChangeOperation {
    	private int index;

		public AddTupleOperation(int index) {
			super("add test case");
			this.index = index;
		}
		
		public int getIndex() {
			return this.index;
		}
	}
	
	public static class RemoveTupleOperation extends ChangeOperation {
    	private int index;
    	private Tuple test;

		public RemoveTupleOperation(int index, Tuple test) {
			super("remove test case");
			this.index = index;
			this.test  = test;
		}
		
		public int getIndex() {
			return this.index;
		}
		
		public Tuple getTuple() {
			return this.test;
		}
	}	

	public static class SetTupleOperation extends ChangeOperation {
    	private int index;
    	private Attribute attribute;
    	private Tuple     test;

		public SetTupleOperation(int index, Tuple test) {
			super("remove test case");
			this.index     = index;
			this.test      = test;
		}
		
		public int getIndex() {
			return this.index;
		}
		
		public Tuple getTestCase() {
			return this.test;
		}

		public Attribute getAttribute() {
			return this.attribute;
		}
	}	
	
    public static class ChangeOrderOperation extends ChangeOperation {
    	private int indexI;
    	private int indexJ;

		public ChangeOrderOperation(int indexI, int indexJ) {
			super("change order");
			this.indexI = indexI;
			this.indexJ = indexJ;
		}
		
		public int getIndexI() {
			return this.indexI;
		}

		public int getIndexJ() {
			return this.indexJ;
		}
	}	
	
	public TypeProfile getProfile() {
		return profile;
	}
	
	public Object clone() {
       	// A new object rather than Object.clone, so the clone gets its own observer list and
       	// its own list, filled with copies of each tuple. The profile is shared with the original.
       	Tuples clone = new Tuples(this.profile);
       	// Deep copy
		deepCopy(clone.data, this.data);
       	return clone;
	}
    
    /**
     * Each copy comes from Tuple's copy constructor, which gives it a fresh value list and the
     * same profile, and registers it as an observer of that profile. Adding directly to the target
     * list sends no notifications.
     */
    private static void deepCopy(Collection target, Collection source) {
        Iterator it = source.iterator();
        while(it.hasNext()) {
            Tuple tuple  = (Tuple)it.next();
            Tuple newTuple = new Tuple(tuple);
            target.add(newTuple);
        }
	}
	    
    /**
     * Profiles are compared with equals, and a mismatch throws before any search. The method
     * returns true at the first tuple of ts that contains() finds here, and false when ts is
     * empty. Each lookup scans this list, so the cost grows with the product of the two sizes.
     */
    public boolean containsAny(Tuples ts){
        if (! ts.getProfile().equals(this.getProfile())){
            throw new IllegalArgumentException("The profiles of the spaces must match exactly.");            
        }
        Iterator it = ts.iterator();
        while(it.hasNext()){
            Tuple t = (Tuple)it.next();
            if(this.contains(t))
                return true;
        }
        return false;
    }

}
