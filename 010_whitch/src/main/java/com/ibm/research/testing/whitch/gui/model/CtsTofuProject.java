/*
 * Holds the model objects of one project: types, attributes, a profile built on the attributes,
 * include and exclude test-case views built on that profile, interactions and test suites. The
 * constructor registers a listener on each, and most events call fireprojectChanged, which
 * notifies this Observable's observers with a ProjectChanged operation. Attribute type-name and
 * type-modified events and profile name changes are ignored. The project also observes the test
 * suites and forwards their add, remove and replace operations the same way. Observers learn only
 * that something changed, never what.
 */
package com.ibm.research.testing.whitch.gui.model;

import com.ibm.research.testing.whitch.BooleanType;
import com.ibm.research.testing.whitch.ChangeOperation;
import com.ibm.research.testing.whitch.EnumeratedType;
import com.ibm.research.testing.whitch.IntegerIntervalType;
import com.ibm.research.testing.whitch.NumberType;
import com.ibm.research.testing.whitch.TestSuits;

import java.util.Observable;
import java.util.Observer;

public class CtsTofuProject extends Observable implements Observer {
	private TypesView types = new TypesView();
	private AttributesView attributes = new AttributesView();
	/**
	 * Field initializers run in textual order, so attributes must be declared above this line or
	 * the profile would receive null; the same holds for the profile above include and exclude.
	 */
	private AttributesProfileView attributesProfile = new AttributesProfileView(
			attributes);
	/**
	 * Both test-case views share the one profile.
	 */
	private TestCasesView include = new TestCasesView(attributesProfile);
	private TestCasesView exclude = new TestCasesView(attributesProfile);
	private TestSuits testSuits = new TestSuits();

	private Interactions interactions = new Interactions();

	public CtsTofuProject() {
		types.addTypesListener(new TypesListener() {
			public void typeAdded(int index) {
				fireprojectChanged();
			}

			public void typeChanged(int type) {
				fireprojectChanged();
			}

			public void typeRemoved(int type) {
				fireprojectChanged();
			}

			public void typeReplaced(int type) {
				fireprojectChanged();
			}

			public void typesOrderChanged(int index1, int index2) {
				fireprojectChanged();
			}

			public void typeNameChanged(int index) {
				fireprojectChanged();
			}
		});
		attributes.addAttributesListener(new AttributesListener() {
			public void attributeAdded() {
				fireprojectChanged();
			}

			public void attributeRemoved(int attribute,
					AttributeView attributeView) {
				fireprojectChanged();
			}

			public void attributesOrderChanged(int index1, int index2) {
				fireprojectChanged();
			}

			public void attributeNameChanged(int index) {
				fireprojectChanged();
			}

			// Left empty, so a type-name change does not mark the project changed;
			// attributeTypeModified below is ignored likewise.
			public void attributeTypeNameChanged(int index) {
			}

			public void attributeTypeChanged(int index) {
				fireprojectChanged();
			}

			public void attributeTypeModified(int index) {
			}
		});
		attributesProfile.addAttributesProfileListener(new AttributesProfileListener() {
			public void attributeAdded() {
				fireprojectChanged();
			}

			public void attributeRemoved(int attribute) {
				fireprojectChanged();
			}

			public void attributeChanged(int index, int profile) {
				fireprojectChanged();
			}

			// Profile name changes do not mark the project changed.
			public void attributeNameChanged(int index) {
			}

			public void attributeChanged(int index) {
				fireprojectChanged();
			}

			public void attributesOrderChanged(int index1, int index2) {
				fireprojectChanged();
			}
			
		});
		// Every test-case event of either view becomes a project change through its own
		// DefaultTestCasesListener.
		include.addTestCasesListener(new DefaultTestCasesListener());
		exclude.addTestCasesListener(new DefaultTestCasesListener());
		interactions.addInteractionsListener(new InteractionsListener() {

			public void interactionAdded(int index) {
				fireprojectChanged();
			}

			public void interactionReplaced(int index) {
				fireprojectChanged();
			}

			public void interactionRemoved(int index) {
				fireprojectChanged();
			}

			public void interactionChanged(int index) {
				fireprojectChanged();
			}

			public void interactionSizeChanged(int index) {
				fireprojectChanged();				
			}
			
		});
		// Suite events arrive through update rather than through a listener.
		testSuits.addObserver(this);
	}

	/**
	 * Fills the project with sample data: sixteen types, four of each kind, then four attributes
	 * using the first type of each kind, then multiplicity 1 for each attribute. Each types.add
	 * and attributes.add reaches fireprojectChanged through the constructor's listeners, so
	 * observers get one notification per call.
	 */
	public void debug() {
		TypeView bool1 = new TypeView(BooleanType.getInstance("bool1"));
		TypeView enum1 = new TypeView(EnumeratedType.valueOf("enum1",
				new Object[] { new String("AAA"), new String("BBB"),
						new String("CCC") }));
		TypeView number1 = new TypeView(NumberType.valueOf("number1",
				new Object[] { new Integer(4), new Integer("7"),
						new Integer("11") }));
		TypeView range1 = new TypeView(IntegerIntervalType.getInstance(
				"range1", 1, 5));
		TypeView bool2 = new TypeView(BooleanType.getInstance("bool2"));
		TypeView enum2 = new TypeView(EnumeratedType.valueOf("enum2",
				new Object[] { new String("AAA"), new String("BBB"),
						new String("CCC") }));
		TypeView number2 = new TypeView(NumberType.valueOf("number2",
				new Object[] { new Integer("4"), new Integer("7"),
						new Integer("11") }));
		TypeView range2 = new TypeView(IntegerIntervalType.getInstance(
				"range2", 1, 5));
		TypeView bool3 = new TypeView(BooleanType.getInstance("bool3"));
		TypeView enum3 = new TypeView(EnumeratedType.valueOf("enum3",
				new Object[] { new String("AAA"), new String("BBB"),
						new String("CCC") }));
		TypeView number3 = new TypeView(NumberType.valueOf("number3",
				new Object[] { new Integer("4"), new Integer("7"),
						new Integer("11") }));
		TypeView range3 = new TypeView(IntegerIntervalType.getInstance(
				"range3", 1, 5));
		TypeView bool4 = new TypeView(BooleanType.getInstance("bool4"));
		TypeView enum4 = new TypeView(EnumeratedType.valueOf("enum4",
				new Object[] { new String("AAA"), new String("BBB"),
						new String("CCC") }));
		TypeView number4 = new TypeView(NumberType.valueOf("number4",
				new Object[] { new Integer("4"), new Integer("7"),
						new Integer("11") }));
		TypeView range4 = new TypeView(IntegerIntervalType.getInstance(
				"range4", 1, 5));

		types.add(bool1);
		types.add(enum1);
		types.add(number1);
		types.add(range1);
		types.add(bool2);
		types.add(enum2);
		types.add(number2);
		types.add(range2);
		types.add(bool3);
		types.add(enum3);
		types.add(number3);
		types.add(range3);
		types.add(bool4);
		types.add(enum4);
		types.add(number4);
		types.add(range4);

		attributes.add(new AttributeView("boolAttr1", bool1));
		attributes.add(new AttributeView("enumAttr1", enum1));
		attributes.add(new AttributeView("numberAttr1", number1));
		attributes.add(new AttributeView("rangeAttr1", range1));

		// The attribute indexes 0..size()-1 are used directly as profile indexes.
		for (int i = 0; i < attributes.size(); i++)
			attributesProfile.setMultipilicity(i, 1);
	}

	public TypesView getTypes() {
		return this.types;
	}

	public AttributesView getAttributes() {
		return this.attributes;
	}

	public AttributesProfileView getAttributesProfile() {
		return this.attributesProfile;
	}

	public TestCasesView getIncludes() {
		return include;
	}

	public TestCasesView getExcludes() {
		return exclude;
	}

	public Interactions getInteractions() {
		return interactions;
	}

	public TestSuits getSuits() {
		return testSuits;
	}

	private class DefaultTestCasesListener implements TestCasesListener {
		public void testCaseAdded() {
			fireprojectChanged();
		}

		public void testCaseRemoved(int index) {
			fireprojectChanged();
		}

		public void testCaseOrderChanged(int index1, int index2) {
			fireprojectChanged();
		}

		public void testCaseChanged(int index) {
			fireprojectChanged();
		}

		@Override
		public void testCaseChanged(int index, int place) {
			fireprojectChanged();			
		}
	}
	/**
	 * Payload sent to observers; it passes only the label "project changed" to ChangeOperation and
	 * carries no detail of the change.
	 */
	public static class ProjectChanged extends ChangeOperation
	{

		public ProjectChanged() 
		{
			super("project changed");
		
		}

	}
	/**
	 * Does nothing when nobody observes. setChanged is required because Observable.notifyObservers
	 * ignores the call unless the changed flag is set; a new ProjectChanged is created for each
	 * notification.
	 */
	private void fireprojectChanged()
	{
		if (countObservers()>0)
		{
			setChanged();
			notifyObservers(new ProjectChanged());
			clearChanged();
		}
	}
	/**
	 * Only the three test-suite operation types cause a notification; any other argument is
	 * ignored.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof TestSuits.RemoveTestSuiteOperation)
			fireprojectChanged();
		if (arg instanceof TestSuits.AddTestSuiteOperation)
			fireprojectChanged();
		if (arg instanceof TestSuits.ReplaceTestSuiteOperation)
			fireprojectChanged();
	}

}
