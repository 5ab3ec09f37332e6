/*
 * Serves as the base class for coverage statistics over one Tuples list, keeping them current by
 * observing that list. The constructor registers this object as an observer. After that, update
 * sorts each change notification by operation class and passes it to one of four abstract handlers
 * that subclasses implement. Subclasses also supply the coverage queries and may fill the coverage
 * field.
 */
package com.ibm.research.testing.whitch;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Gather statistics in an implementation of a summary of all tuples 
 * in the assigned test cases space. 
 */

public abstract class TuplesStatistics implements Observer {
	protected Tuples tuples;
	/**
	 * Stays null unless a subclass assigns it.
	 */
	protected CoverageStatistics coverage = null;
	
	public TuplesStatistics(Tuples tuples) throws IllegalArgumentException {
	    // The field is set before the null check, but the exception stops construction before
	    // addObserver could be reached with null.
	    this.tuples  = tuples;
	    if (tuples == null)
	    	throw new IllegalArgumentException("test cases not passed");
		this.tuples.addObserver(this);
	}
	
	public Tuples getTuples() {
	    return this.tuples;
	}
	
    public CoverageStatistics getCoverageStatistics() {
        return this.coverage;
    }
	
	public abstract float getCoverageMesure();
	public abstract int   getLessImportantTestCaseIndex();
	public abstract int   getMostImportantTestCaseIndex();
	public abstract int   getNumberDcInTuple(int tupleIndex);
	public abstract boolean isDontCare(int tupleIndex, int attIndex);
	public abstract Tuples    getHoles();
	public abstract int   getInteractionLevel();
	public abstract List  getInteractions();
	public abstract int   getCoverageFactor();
	
/**
 * Notifications of any other class, or null, are ignored. Handlers run synchronously during the
 * list change that triggered them.
 */
public void update(Observable observable, Object arg) {
    if (arg instanceof Tuples.AddTupleOperation) {
		Tuples.AddTupleOperation op =(Tuples.AddTupleOperation)arg;
		handleAddTestCaseOperation(op);
  	} else if (arg instanceof Tuples.RemoveTupleOperation) {
		Tuples.RemoveTupleOperation op =(Tuples.RemoveTupleOperation)arg;
		handleRemoveTestCaseOperation(op);
   	} else if (arg instanceof Tuples.SetTupleOperation) {
		Tuples.SetTupleOperation op =(Tuples.SetTupleOperation)arg;
		handleSetTestCaseOperation(op);
   	} else if (arg instanceof Tuples.ChangeOrderOperation) {
		Tuples.ChangeOrderOperation op =(Tuples.ChangeOrderOperation)arg;
      	handleChangeOrderOperation(op);
  	}
}

protected abstract void handleAddTestCaseOperation(Tuples.AddTupleOperation operation);
protected abstract void handleRemoveTestCaseOperation(Tuples.RemoveTupleOperation operation);
protected abstract void handleSetTestCaseOperation(Tuples.SetTupleOperation operation);
protected abstract void handleChangeOrderOperation(Tuples.ChangeOrderOperation operation);
}
