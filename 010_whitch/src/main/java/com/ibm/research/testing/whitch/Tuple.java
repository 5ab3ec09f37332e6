package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A tuple as a component of an n-dimensional covering array. A tuple is based on
 * a specified type profile. Values of the tuple are mapped dimension-wise
 * on the types specified in the profile.
 */

public class Tuple extends Observable implements Observer {

	/**
	 * Observed by this tuple so that adding or removing an attribute keeps values the same length
	 * as the profile.
	 */
	private TypeProfile profile;
    
	private List values = null;

	/**
	 * Create new test case.
	 */
	public Tuple(TypeProfile profile) {
		this.profile = profile;
		this.profile.addObserver(this);
		values = new ArrayList();
		for (int i =0; i < this.profile.size(); i++) {
            values.add(Variable.getInstance("DC"));
		}		
	}
	
	/**
	 * Create tuple for the given values and profile.
	 * TODO check if the profile is equal
	 */
	public Tuple(List values, TypeProfile profile) {
		this.values  = values;
		this.profile = profile;
		if (this.values.size() != this.profile.size())
			throw new IllegalArgumentException("The number of values " +
				"and attributes in the type profile must be equal.");
		this.profile.addObserver(this);    
	}
    
    /**
     * The array is copied into a growable list.
     */
    public Tuple(Object[] values, TypeProfile profile){
        this(new ArrayList(Arrays.asList(values)), profile);
    }
    
    public boolean equals(Object o) {
        if( !(o instanceof Tuple)) {
            return false;
        }
        Tuple tuple = (Tuple) o;
        if (tuple == null) {
            return false;
        } else if (tuple == this) {
            return true;
        }
        else {
            // Depends on a correct implementation of the
            // Attribute.equals method...
            if (this.getProfile() != tuple.getProfile()) {
                return false;
            } else {
            	if (this.values == null) {
            		return false;
            	}
            	else if (this.values.size() != tuple.values.size()) {
            		return false;
            	}
            	else {
            		// Note: sadly, List.equals will compare
            		// DontCare with any type in the list,
            		// so we must do the comparison manually...
            		this.values.equals(tuple.values);
            		Iterator it1 = this.values.iterator();
            		Iterator it2 = tuple.values.iterator();
            		for(int i = 0; i < this.values.size(); i++) {
            			Object o1 = it1.next();
            			Object o2 = it2.next();
            			// Two DontCare values match each other. Any other pair must satisfy
            			// o1.equals(o2).
            			if((o1 instanceof DontCare) &&
            				(o2 instanceof DontCare)) {
            				continue;
            			}
            			if( !(    o1.equals(o2) )) {
            				return false;
            			}
            		} // for
            		return true;
            	} // else
            } // else
        } // else
    } // end of equals
	
	private void setValues(List values) {
		if (values.size() != this.size())
			throw new IllegalArgumentException("namber of values doeasn't match the profile size");
		
		for (int i = 0; i < values.size(); i++){
			this.values.add(values.get(i));
		}
		notifyObserversValuesChanged();		
	}
	
	public TypeProfile getProfile() {
		return profile;
	}

	public int size() {
		return this.profile.size();
	}
	
	/**
	 * The index is checked against the profile size, not the list, and a null value is refused.
	 * Observers receive the changed index.
	 */
	public void set(int index,Object value) throws IndexOutOfBoundsException, IllegalArgumentException {
		if (index  <0 || index >= this.size())
            throw new IndexOutOfBoundsException("the test case doesn't have field No" + index);
		if (value == null) 
			throw new IllegalArgumentException("value is null");
		
	  	this.values.set(index, value);
	  	this.notifyObserversValueChanged(index);
	}


	public Object get(int index) throws IndexOutOfBoundsException {
		if (index  <0 || index >= this.size()) 
            throw new IndexOutOfBoundsException("the test case doesn't have field No" + index);
		return this.values.get(index);
	}
	
			
	/**
	 * A new attribute is always appended, so the tuple gets a "DC" value at the end and announces
	 * that last index. A removal drops the value at the same index, and a swap swaps the two values;
	 * neither sends a notification.
	 */
	public void update(Observable observable, Object arg) {
		if (arg instanceof TypeProfile.AttributeAddedOperation) {
			TypeProfile.AttributeAddedOperation operation =(TypeProfile.AttributeAddedOperation)arg;
          	this.values.add(Variable.getInstance("DC"));   
          	this.notifyObserversValueChanged(this.size()-1);
		} else if (arg instanceof TypeProfile.AttributeRemovedOperation) {
			TypeProfile.AttributeRemovedOperation op = (TypeProfile.AttributeRemovedOperation)arg;
			int index = op.getIndex();
			this.values.remove(index);
		} else if (arg instanceof TypeProfile.AttributesSwappedOperation) {
			TypeProfile.AttributesSwappedOperation op = (TypeProfile.AttributesSwappedOperation)arg;
			this.values.set(op.getIndexI(), this.values.set(op.getIndexJ(), this.values.get(op.getIndexI())));
    	} 
	}	

	private void notifyObserversValueChanged(int index) {
		// Observable.notifyObservers does nothing unless setChanged() is called first. With no
		// observers the event object is never built.
		if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new ValueChangeOperation(index));
        	this.clearChanged();
      	}
	}

	private void notifyObserversValuesChanged() {
		if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new ValuesChangeOperation());
        	this.clearChanged();
      	}
	}

	/**
	 * One value per line, in attribute order.
	 */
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
    	return this.values.toString();
    }

	public static class ValueChangeOperation extends ChangeOperation {
    	private int index;

		public ValueChangeOperation(int index) {
			super("value changed");
			this.index = index;
		}
		
		public int getIndex() {
			return this.index;
		}
	}

	/**
	 * Uses the same label as ValueChangeOperation. Observers must tell the two apart by class.
	 */
	public static class ValuesChangeOperation extends ChangeOperation {

		public ValuesChangeOperation() {
			super("value changed");
		}
	
	}

	/**
	 * Returns a copy. The iterator below walks the live list instead.
	 */
	public List getValues() {
		return new ArrayList(values);
	}

	public Iterator iterator() {
		return values.iterator();
	}

	/**
	 * Takes a copy of the values, so the new tuple can be changed on its own. The profile is
	 * shared.
	 */
	public Tuple(Tuple t){
		this(t.getValues(), t.getProfile());
	}

}
