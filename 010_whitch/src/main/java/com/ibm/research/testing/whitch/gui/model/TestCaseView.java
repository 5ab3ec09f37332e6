package com.ibm.research.testing.whitch.gui.model;

import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A view on a tuple of attributes (a test case)
 * Test Cases are modified through this view
 *
 */
public class TestCaseView implements Observer {

	/** The list of test case listeners (to notify our views) */
	private List testCaseListeners = new ArrayList();

	/** The underneath test case */
	private Tuple testCase;

	/** The underneath profile */
	private AttributesProfileView profile;

	/**
	 * Creates a Test Case view
	 * (An empty test case with the same profile)
	 */
	public TestCaseView(AttributesProfileView attributesProfile) {
		// The test case starts empty over the profile's attributes; observing it below is what
		// lets update() forward its changes to the TestCaseListeners.
		this.profile = attributesProfile;
		this.testCase = new Tuple(attributesProfile.getProfile());
		this.testCase.addObserver(this);
		// The profile listener keeps this test case's values consistent when an attribute of the
		// profile changes.
		attributesProfile.addAttributesProfileListener(new DefaultAttributesProfileListener());
	}

	/**
	 * Creates a Test Case view (with the same values)
	 * (A clone test case with the same profile)
	 */
	public TestCaseView(AttributesProfileView attributesProfile, Tuple testCase) {
		this.profile = attributesProfile;
		// A new Tuple is built over the given values and this profile, and only the new Tuple is
		// observed, so changes made through this view go to it, not to the one passed in.
		this.testCase = new Tuple(testCase.getValues(), attributesProfile.getProfile());
		this.testCase.addObserver(this);
		attributesProfile.addAttributesProfileListener(new DefaultAttributesProfileListener());
	}

	/**
	 * Returns the underneath test case
	 */
	public Tuple getTestCase() {
		return testCase;
	}

	/**
	 * Size of the test case
	 */
	public int size() {
		return testCase.size();
	}

	/** -----------------------------------------------------------------------
	 * Listener events
	 */
	public void addTestCaseListener(TestCaseListener testCaseListener) {
		testCaseListeners.add(testCaseListener);
	}

	/**
	 * Removes a test case listener
	 */
	public void removeTestCaseListener(TestCaseListener testCaseListener) {
		for (int i = testCaseListeners.size() - 1; i >= 0; i--) {
			// Listeners are matched by equals, not by identity.
			if (testCaseListener.equals(testCaseListeners.get(i)))
				testCaseListeners.remove(i);
		}
	}

	/**
	 * The test case has been deleted
	 */
	public void deleted() {
		fireTestCaseDeleted();
	}

	/**
	 * Changes the value of one of the attributes of the test case
	 */
	public void setValue(int index, Object value) {
		testCase.set(index, value);
	}

	/**
	 * Returns the value of one of the attributes
	 */
	public Object getValue(int index) throws IndexOutOfBoundsException {
		return testCase.get(index);
	}

	/** -----------------------------------------------------------------------
	 * Listens to the underlying profile
	 */
	private class DefaultAttributesProfileListener implements AttributesProfileListener {
		/** An attribute has been added */
		public void attributeAdded() {}
		/** An attribute has been removed */
		public void attributeRemoved(int index) {}
		/** An attribute has been changed  */
		public void attributeChanged(int index) {
			// Any change to the attribute resets this test case's value for it to the DC variable.
			setValue(index, Variable.getInstance("DC"));
		}
		/** The attributes order has been changed */
		public void attributesOrderChanged(int from, int to) {}
		/** An attribute has changed its values */
		public void attributeChanged(int attributeIndex, int valueIndex) {
			// The current value is kept only if it is still one of the attribute type's values;
			// otherwise it is reset to the DC variable.
			Object value = getValue(attributeIndex);
			Type type = testCase.getProfile().getAttribute(attributeIndex).getType();
			for (int i = 0; i < type.size(); i++) {
				if (type.get(i).equals(value)) {
					return;
				}
			}
			setValue(attributeIndex, Variable.getInstance("DC"));
		}
		/** An attributes name has been changed */
		public void attributeNameChanged(int index) {}
	}

	/** -----------------------------------------------------------------------
	 * Observable update
	 */

	/**
	 * Update notification: we need to update our view
	 */
	public void update(Observable observable, Object arg) {
		// Only single-value and whole-values changes are forwarded; any other notification
		// argument is ignored.
		if (arg instanceof Tuple.ValueChangeOperation) {
			Tuple.ValueChangeOperation op = (Tuple.ValueChangeOperation)arg;
			fireAttributeValueChanged(op.getIndex());
		}
		if (arg instanceof Tuple.ValuesChangeOperation) {
			fireAttributeValuesChanged();
		}
	}

	/**
	 * An attribute has been added
	 */
	public void fireAttributeAdded() {
		for (int j = 0; j < testCaseListeners.size(); j++) {
			((TestCaseListener)testCaseListeners.get(j)).attributeAdded();
		}
	}

	/**
	 * An attribute has been removed
	 */
	public void fireAttributeRemoved(int index) {
		for (int j = 0; j < testCaseListeners.size(); j++) {
			((TestCaseListener)testCaseListeners.get(j)).attributeRemoved(index);
		}
	}

	/**
	 * An attribute value has been changed
	 */
	public void fireAttributeValueChanged(int index) {
		for (int j = 0; j < testCaseListeners.size(); j++) {
			((TestCaseListener)testCaseListeners.get(j)).valueChanged(index);
		}
	}

	/**
	 * The test case values have been changed
	 */
	public void fireAttributeValuesChanged() {
		for (int j = 0; j < testCaseListeners.size(); j++) {
			((TestCaseListener)testCaseListeners.get(j)).valuesChanged();
		}
	}

	/**
	 * The test case has been deleted
	 */
	public void fireTestCaseDeleted() {
		// Each listener is taken off the list before it is called, so a callback that removes
		// listeners does not disturb the loop. The list always ends empty.
		while (testCaseListeners.size() > 0) {
			TestCaseListener testCaseListener = (TestCaseListener)testCaseListeners.remove(0);
			testCaseListener.testCaseDeleted();
		}
	}

}
