package com.ibm.research.testing.whitch.gui.model;

import com.ibm.research.testing.whitch.Tuples;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A view of a set of test cases
 *
 */
public class TestCasesView implements Observer {

	/** The underneath test cases */
	private Tuples testCases;

	/** Views of the test cases */
	private List data;

	/** Test Cases listeners */
	private List testCasesListeners;

	/** Test Case listeners */
	private List testCaseListeners;

	/**
	 * Creates a Test Cases view
	 * (An empty set of test cases with the same profile)
	 */
	public TestCasesView(AttributesProfileView profile) {
		// data, testCases and testCaseListeners are kept parallel: position i in each refers to
		// the same test case, and the listener at i has place i.
		this.testCases = new Tuples(profile.getProfile());
		this.testCases.addObserver(this);
		this.data = new ArrayList();
		this.testCasesListeners = new ArrayList();
		this.testCaseListeners = new ArrayList();
	}

	/** -----------------------------------------------------------------------
	 * Listener events
	 */
	public void addTestCasesListener(TestCasesListener testCasesListener) {
		testCasesListeners.add(testCasesListener);
	}

	/** -----------------------------------------------------------------------
	 * Data modification
	 */
	/**
	 * Returns the underneath test cases
	 */
	public Tuples getTestCases() {
		return testCases;
	}

	/**
	 * Returns the test case
	 */
	public TestCaseView getTestCase(int index) {
		return (TestCaseView)data.get(index);
	}

	/**
	 * Size of the test cases
	 */
	public int size() {
		return data.size();
	}

	/** -----------------------------------------------------------------------
	 * Updates on the test cases
	 */
	/**
	 * Check if the set contains the given test case
	 */
	public boolean contains(TestCaseView testCase) {
		return testCases.contains(testCase.getTestCase());
	}

	/**
	 * Add a test case
	 */
	public void add(TestCaseView testCase) {
		data.add(testCase);
		testCases.add(testCase.getTestCase());
		// The listener's place is the new last index; e.g. adding to a view of 3 test cases gives
		// place 3.
		TestCaseListener testCaseListener = new DefaultTestCaseListener(size() - 1);
		testCase.addTestCaseListener(testCaseListener);
		testCaseListeners.add(testCaseListener);
	}

	/**
	 * Insert a test case
	 */
	public void add(int index, TestCaseView testCase) {
		// Indexes from 0 to size() are accepted, size() appending; any other index is ignored
		// without notice. This method fires no TestCasesListener event itself.
		if (index < 0 || index > size())
			return;
		data.add(index, testCase);
		testCases.add(index, testCase.getTestCase());
		// The listener starts at index - 1 because the loop below, which starts at index, moves it
		// up too; e.g. inserting at 2 of 4 gives it place 2 and turns the former places 2, 3 into
		// 3, 4.
		TestCaseListener testCaseListener = new DefaultTestCaseListener(index - 1);
		testCase.addTestCaseListener(testCaseListener);
		testCaseListeners.add(index, testCaseListener);
		for (int i = index; i < testCaseListeners.size(); i++) {
			((DefaultTestCaseListener)testCaseListeners.get(i)).moveUp();
		}
	}

	/**
	 * Remove a test case
	 */
	public TestCaseView remove(int index) {
		// Out-of-range indexes return null and change nothing.
		if (index < 0 || index > size() - 1)
			return null;
		// The listener is detached from the test case first, so later events from that test case
		// no longer reach this slot.
		getTestCase(index).removeTestCaseListener((TestCaseListener)testCaseListeners.get(index));
		testCaseListeners.remove(index);
		TestCaseView testCase = (TestCaseView)data.remove(index);
		testCases.remove(index);
		// Listeners after the removed one shift down; e.g. removing 1 of 4 turns places 2, 3 into
		// 1, 2.
		for (int i = index; i < testCaseListeners.size(); i++) {
			((DefaultTestCaseListener)testCaseListeners.get(i)).moveDown();
		}
		return testCase;
	}

	/**
	 * Move up a test case
	 */
	public boolean moveUp(int index) {
		// Valid from 1 to size() - 1; the first test case cannot move up. The test case is swapped
		// with the one before it in all three lists.
		if (index < 1 || index > size() - 1)
			return false;
		data.add(index - 1, data.remove(index));
		testCases.moveUp(index);
		// After the swap the listener now at index moves up one place and the moved one moves
		// down, so each place again matches its position.
		testCaseListeners.add(index - 1, testCaseListeners.remove(index));
		((DefaultTestCaseListener)testCaseListeners.get(index)).moveUp();
		((DefaultTestCaseListener)testCaseListeners.get(index - 1)).moveDown();
		return true;
	}

	/**
	 * Move down a test case
	 */
	public boolean moveDown(int index) {
		// Valid from 0 to size() - 2; the last test case cannot move down. The test case is
		// swapped with the one after it in all three lists.
		if (index < 0 || index > size() - 2)
			return false;
		data.add(index, data.remove(index + 1));
		testCases.moveDown(index);
		// After the swap the listener now at index moves down one place and the one now at index +
		// 1 moves up, so places match positions again.
		testCaseListeners.add(index, testCaseListeners.remove(index + 1));
		((DefaultTestCaseListener)testCaseListeners.get(index)).moveDown();
		((DefaultTestCaseListener)testCaseListeners.get(index + 1)).moveUp();
		return true;
	}

	/** -----------------------------------------------------------------------
	 * Listener events
	 */
	private class DefaultTestCaseListener implements TestCaseListener {
		/** Where is the test case in the list */
		private int place = 0;
		/**
		 * Default constructor
		 */
		public DefaultTestCaseListener(int place) {
			this.place = place;
		}
		/**
		 * Moves the test case down by one place
		 */
		public void moveDown() {
			place--;
		}
		/**
		 * Moves the test case up by one place
		 */
		public void moveUp() {
			place++;
		}
		/**
		 * An attribute has been added
		 */
		public void attributeAdded() {
			for (int i = 0; i < testCasesListeners.size(); i++) {
				((TestCasesListener)testCasesListeners.get(i)).testCaseChanged(place);
			}
		}
		/**
		 * An attribute has been removed
		 */
		public void attributeRemoved(int index) {
			for (int i = 0; i < testCasesListeners.size(); i++) {
				((TestCasesListener)testCasesListeners.get(i)).testCaseChanged(place);
			}
		}
		/**
		 * The test case values have been changed
		 */
		public void valuesChanged() {
			for (int i = 0; i < testCasesListeners.size(); i++) {
				((TestCasesListener)testCasesListeners.get(i)).testCaseChanged(place);
			}
		}
		/**
		 * An attribute value of the test case has changed
		 */
		public void valueChanged(int value) {
			for (int i = 0; i < testCasesListeners.size(); i++) {
				((TestCasesListener)testCasesListeners.get(i)).testCaseChanged(place, value);
			}
		}
		/**
		 * The test case has been deleted
		 */
		public void testCaseDeleted() {
			// This relies on place matching the test case's position; remove() also detaches this
			// listener.
			remove(place);
		}
	}

	/** -----------------------------------------------------------------------
	 * Observable update
	 */
	/**
	 * Update: we need to fire events
	 */
	public void update(Observable observable, Object arg) {
		// Translates Tuples notifications into TestCasesListener events; any other argument is
		// ignored.
		if (arg instanceof Tuples.AddTupleOperation) {
			Tuples.AddTupleOperation operation = (Tuples.AddTupleOperation)arg;
			fireTestCaseAdded();
		}
		if (arg instanceof Tuples.RemoveTupleOperation) {
			Tuples.RemoveTupleOperation op = (Tuples.RemoveTupleOperation)arg;
			fireTestCaseRemoved(op.getIndex());
		}
		if (arg instanceof Tuples.SetTupleOperation) {
			Tuples.SetTupleOperation op = (Tuples.SetTupleOperation)arg;
			fireTestCaseSet(op.getIndex());
		}
		if (arg instanceof Tuples.ChangeOrderOperation) {
			Tuples.ChangeOrderOperation op = (Tuples.ChangeOrderOperation)arg;
			fireTestCaseOrderChanged(op.getIndexI(), op.getIndexJ());
		}
	}

	/**
	 * A test case has been added
	 */
	private void fireTestCaseAdded() {
		for (int j = 0; j < testCasesListeners.size(); j++) {
			((TestCasesListener)testCasesListeners.get(j)).testCaseAdded();
		}
	}

	/**
	 * A test case has been removed
	 */
	private void fireTestCaseRemoved(int i) {
		for (int j = 0; j < testCasesListeners.size(); j++) {
			((TestCasesListener)testCasesListeners.get(j)).testCaseRemoved(i);
		}
	}

	/**
	 * A test case has been set
	 */
	private void fireTestCaseSet(int i) {
		for (int j = 0; j < testCasesListeners.size(); j++) {
			((TestCasesListener)testCasesListeners.get(j)).testCaseChanged(i);
		}
	}

	/**
	 * A test case has changed order
	 */
	private void fireTestCaseOrderChanged(int i, int j) {
		for (int k = 0; k < testCasesListeners.size(); k++) {
			((TestCasesListener)testCasesListeners.get(k)).testCaseOrderChanged(i, j);
		}
	}

	/**
	 * A test case has changed
	 */
	private void fireTestCaseChanged(int i) {
		for (int j = 0; j < testCasesListeners.size(); j++) {
			((TestCasesListener)testCasesListeners.get(j)).testCaseChanged(i);
		}
	}

	/**
	 * An attribute of a test case has changed
	 */
	private void fireTestCaseChanged(int i, int place) {
		for (int j = 0; j < testCasesListeners.size(); j++) {
			((TestCasesListener)testCasesListeners.get(j)).testCaseChanged(i, place);
		}
	}

}
