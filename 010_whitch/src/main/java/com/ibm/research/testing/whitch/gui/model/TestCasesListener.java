package com.ibm.research.testing.whitch.gui.model;

/**
 * This is a listener on changes in a set of test cases
 *
 */
public interface TestCasesListener {
	/** A test case has been added */
	public void testCaseAdded();
	/** A test case has been removed */
	public void testCaseRemoved(int index);
	/** The tests cases order has been changed */
	public void testCaseOrderChanged(int from, int to);
	/** The test case has been changed (the whole test case to be updated) */
	public void testCaseChanged(int index);
	/** The test case has been changed (the one specific attribute) */
	public void testCaseChanged(int index, int value);


}
