/*
 * Checks model rules through their public calls: which values the number and enumerated types
 * accept, and how they print and sort. It also checks the row reported when a type is inserted,
 * name reuse after renames, tuples resizing as the profile changes, and the notifications that
 * suites send to their project. Most tests start from Sample.project(), whose four attributes have
 * 2, 3, 3 and 5 values.
 */
package com.ibm.research.testing.whitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.research.testing.whitch.gui.controllers.TypesTableModel;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.model.TypeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

/**
 * The model rules the editing tabs rest on: value checks of the new types, profile and suite
 * notifications, and the builders' don't-care variable.
 */
public class ModelTest {

	@Test
	public void numberAndEnumTypesCheckTheKindOfValue() {
		NumberType number = NumberType.valueOf("n", new Object[] {});
		assertTrue(number.check(new Integer(3)));
		assertTrue(number.check(new Float(3.5f)));
		assertFalse(number.check("x"));
		EnumeratedType enumerated = EnumeratedType.valueOf("e", new Object[] {});
		assertTrue(enumerated.check("x"));
		assertTrue(enumerated.check(new Integer(3)));
		assertFalse(enumerated.check(null));
	}

	@Test
	public void newTypesViewAndSortTheirValues() {
		NumberType number = NumberType.valueOf("n", new Object[] { new Integer(11), new Integer(4), new Integer(7) });
		// view() keeps the order the values were given in, while the iterator below sorts by the
		// comparator it is given: reverse order yields 11, 7, 4.
		assertEquals("Number[11,4,7]", number.view());
		assertEquals("Enum[AAA,BBB]", EnumeratedType.valueOf("e", new Object[] { "AAA", "BBB" }).view());
		List sorted = new ArrayList();
		for (Iterator it = number.iterator(Collections.reverseOrder()); it.hasNext();) {
			sorted.add(it.next());
		}
		assertEquals("[11, 7, 4]", sorted.toString());
		assertEquals(new Integer(11), number.get(0));
		// The same values under another name make a different type.
		assertNotEquals(number, NumberType.valueOf("m", new Object[] { new Integer(11), new Integer(4), new Integer(7) }));
	}

	@Test
	public void aTypeInsertedBeforeTheEndIsReportedAtItsRow() {
		TypesTableModel table = new TypesTableModel(Sample.project().getTypes());
		final List rows = new ArrayList();
		table.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				rows.add(new Integer(e.getFirstRow()));
			}
		});
		// Inserting at index 1 of the sample's types must fire one event whose first row is 1, not
		// the last row.
		table.add(new TypeView(BooleanType.getInstance("flag")), 1);
		assertEquals("[1]", rows.toString());
	}

	@Test
	public void aRenamedTypeFreesItsOldName() {
		CtsTofuProject project = Sample.project();
		// Type 0 is the sample's bool1; after the rename only the new name counts as taken.
		project.getTypes().getType(0).getType().setName("flag");
		assertTrue(project.getTypes().canAdd("bool1"));
		assertFalse(project.getTypes().canAdd("flag"));
	}

	@Test
	public void tuplesFollowAttributesAddedToAndRemovedFromTheProfile() {
		TypeProfile profile = new TypeProfile();
		Attribute a = Attribute.getInstance("a", IntegerIntervalType.getInstance("r", 1, 3));
		profile.addAttribute(a);
		Tuple tuple = new Tuple(profile);
		tuple.set(0, new Integer(2));
		Tuple fromArray = new Tuple(new Object[] { new Integer(1) }, profile);
		// Both tuples were built before this attribute existed, and each grows by one slot holding
		// the DC variable; removing attribute 0 then shifts that slot to index 0.
		profile.addAttribute(Attribute.getInstance("b", BooleanType.getInstance("bool")));
		assertEquals(2, tuple.size());
		assertEquals(2, fromArray.size());
		assertSame(Variable.getInstance("DC"), tuple.get(1));
		profile.removeAttribute(0);
		assertEquals(1, tuple.size());
		assertSame(Variable.getInstance("DC"), tuple.get(0));
	}

	@Test
	public void aMovedProfileEntryMovesTheProfileAndItsTuples() {
		AttributesProfileView view = Sample.project().getAttributesProfile();
		TypeProfile profile = view.getProfile();
		Tuple tuple = new Tuple(new Object[] { Boolean.TRUE, "AAA", new Integer(4), new Integer(1) }, profile);
		// Trace: the tuple starts as TRUE, AAA, 4, 1. Moving the Boolean entry down swaps it with
		// the Enum, giving AAA, TRUE, 4, 1, and removing entry 0 drops AAA, so TRUE is first
		// again.
		assertTrue(view.moveDown(0));
		view.removeAttribute(0);
		assertSame(view.getAttribute(0).getAttribute(), profile.getAttribute(0));
		assertEquals(Boolean.TRUE, tuple.get(0));
	}

	@Test
	public void anAttributeMovedToAnotherTypeOutlivesTheOldType() {
		CtsTofuProject project = Sample.project();
		// Attributes tab: boolAttr1 is updated from bool1 to bool2, then bool1 is removed.
		project.getAttributes().getAttribute(0).setType(project.getTypes().getType(4));
		// Deleting the old type must not take the retyped attribute with it, so all four
		// attributes and all four profile entries remain.
		project.getTypes().getType(0).deleted();
		assertEquals(4, project.getAttributes().size());
		assertEquals(4, project.getAttributesProfile().size());
	}

	@Test
	public void suiteChangesReachTheProjectAndCarryTheirIndex() {
		CtsTofuProject project = Sample.project();
		final List seen = new ArrayList();
		project.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				seen.add(arg);
			}
		});
		final List removed = new ArrayList();
		TestSuits suits = project.getSuits();
		suits.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				if (arg instanceof TestSuits.RemoveTestSuiteOperation) {
					removed.add(new Integer(((TestSuits.RemoveTestSuiteOperation) arg).getIndex()));
				}
			}
		});
		TypeProfile profile = project.getAttributesProfile().getProfile();
		StatisticalTuples first = new StatisticalTuples("first", new Tuples(profile), 2);
		StatisticalTuples second = new StatisticalTuples("second", new Tuples(profile), 2);
		// Trace: add, add, set and remove leave [first], [first, second], [second, second], then
		// [second]; each of the four changes reaches the project observer once.
		suits.add(first);
		suits.add(second);
		suits.set(0, second);
		suits.remove(1);
		assertEquals(4, seen.size());
		assertTrue(seen.get(0) instanceof CtsTofuProject.ProjectChanged);
		// The removal operation carries the index it removed, 1.
		assertEquals("[1]", removed.toString());
		assertEquals(1, suits.size());
		assertSame(second, suits.get(0));
	}

	@Test
	public void aRenamedAttributeFreesItsOldName() {
		CtsTofuProject project = Sample.project();
		// Mirrors the type rename test for attribute names: boolAttr1 becomes free again.
		project.getAttributes().getAttribute(0).getAttribute().setName("flag");
		assertTrue(project.getAttributes().canAdd("boolAttr1"));
		assertFalse(project.getAttributes().canAdd("flag"));
	}

	@Test
	public void dontCareVariableIsOneObjectOfExactlyItsClass() {
		// The DC variable is one shared object of exactly class Variable, not a subclass, while
		// DontCare instances are of exactly class DontCare.
		assertSame(Variable.getInstance("DC"), Variable.getInstance("DC"));
		assertEquals(Variable.class, Variable.getInstance("DC").getClass());
		assertEquals("DC", Variable.getInstance("DC").toString());
		assertEquals(DontCare.class, DontCare.getInstance("3").getClass());
	}
}
