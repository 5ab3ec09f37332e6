/*
 * Serves as the base for named, ordered value sets, whose subclasses supply the values, iteration
 * and checks. Renaming, and value insertions reported by subclasses, are sent to observers as
 * small operation objects. This happens only when observers are registered, with setChanged called
 * first so that Observable delivers them.
 */
package com.ibm.research.testing.whitch;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;

/**
 * An abstract atomic type - a named set of ordered
 * values.
 */
public abstract class Type extends Observable {
	private String name;
	
	protected Type(String name) {
		this.name = name;
	}
  	public String getName() { return name; }
	/**
	 * Observers are told only that the name changed; the event holds neither the old nor the new
	 * name.
	 */
	public void setName(String name) { 
		this.name = name;
    	notifyObserversNameChanged();
 	}
	public abstract int size();
	public abstract Object get(int index);
    public abstract Iterator iterator();
    public abstract Iterator iterator(Comparator comparator);
	public abstract boolean check(Object value);
	/**
	 * Joins the name and the subclass's view, separated by " : ".
	 */
	public String toString() {return name + " : " + view();}
	public abstract String view();

	/**
	 * Protected so that subclasses can report the index of a value they inserted.
	 */
	protected void notifyObserversAddValue(int index) {
      	if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new AddValueOperation(index));
        	this.clearChanged();
      	}
	}

  	private void notifyObserversNameChanged() {
      	if (this.countObservers() > 0) {
        	this.setChanged();
        	this.notifyObservers(new NameChangeOperation());
        	this.clearChanged();
      	}
  	}
	
	public static class AddValueOperation extends ChangeOperation {
    	private int index;

		public AddValueOperation(int index) {
			super("add value");
			this.index = index;
		}
		
		public int getIndex() {
			return this.index;
		}
	}

	public static class NameChangeOperation extends ChangeOperation {
		public NameChangeOperation() {
			super("name");
		}
	}

}
