/*
 * Keeps the suites in a private ArrayList and reports each change to its observers. Reads pass
 * straight to the list, while the iterators and sub-lists are read-only views. Every change
 * therefore goes through add(int, Object), set or remove(int), each of which fires one
 * ChangeOperation, and the bulk methods are built on them.
 */
package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * The test suites (StatisticalTuples) of a project. Observers are told of every suite added,
 * removed (with its index) or replaced.
 */
public class TestSuits extends Observable implements List {

	private List suits = new ArrayList();

	public int size() {
		return suits.size();
	}

	public boolean isEmpty() {
		return suits.isEmpty();
	}

	public boolean contains(Object o) {
		return suits.contains(o);
	}

	public boolean containsAll(Collection c) {
		return suits.containsAll(c);
	}

	public Object get(int index) {
		return suits.get(index);
	}

	public int indexOf(Object o) {
		return suits.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return suits.lastIndexOf(o);
	}

	public Object[] toArray() {
		return suits.toArray();
	}

	public Object[] toArray(Object[] a) {
		return suits.toArray(a);
	}

	/**
	 * The iterators and sub-lists only read: changes go through the methods below.
	 */
	public Iterator iterator() {
		return Collections.unmodifiableList(suits).iterator();
	}

	public ListIterator listIterator() {
		return Collections.unmodifiableList(suits).listIterator();
	}

	public ListIterator listIterator(int index) {
		return Collections.unmodifiableList(suits).listIterator(index);
	}

	public List subList(int fromIndex, int toIndex) {
		return Collections.unmodifiableList(suits).subList(fromIndex, toIndex);
	}

	public boolean add(Object o) {
		// Appending reuses add(int, Object), so the event is fired in one place.
		add(suits.size(), o);
		return true;
	}

	public void add(int index, Object element) {
		suits.add(index, element);
		// The event follows the insert, so observers see the new element; a bad index makes
		// suits.add throw before anything is fired.
		fire(new AddTestSuiteOperation());
	}

	public boolean addAll(Collection c) {
		return addAll(suits.size(), c);
	}

	public boolean addAll(int index, Collection c) {
		// index moves with each element, keeping the order of c: adding [A, B] at 1 to [X, Y]
		// gives [X, A, B, Y], with one event per element.
		for (Iterator it = c.iterator(); it.hasNext(); index++) {
			add(index, it.next());
		}
		// Every insert succeeds, so any nonempty c changes the list.
		return !c.isEmpty();
	}

	public Object set(int index, Object element) {
		Object old = suits.set(index, element);
		fire(new ReplaceTestSuiteOperation());
		return old;
	}

	public Object remove(int index) {
		Object removed = suits.remove(index);
		// The event carries the old index, since the suite is already gone when observers run.
		fire(new RemoveTestSuiteOperation(index));
		return removed;
	}

	public boolean remove(Object o) {
		// Only the first equal suite is removed.
		int index = suits.indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public boolean removeAll(Collection c) {
		return retain(c, false);
	}

	public boolean retainAll(Collection c) {
		return retain(c, true);
	}

	private boolean retain(Collection c, boolean keep) {
		boolean changed = false;
		// Walking from the end keeps the indexes still to be visited from shifting: removing all
		// of [A, B, C] removes at 2, 1 and 0.
		for (int i = suits.size() - 1; i >= 0; i--) {
			if (c.contains(suits.get(i)) != keep) {
				remove(i);
				changed = true;
			}
		}
		return changed;
	}

	public void clear() {
		// Nothing is in the empty list, so every suite is removed, last first, each with its own
		// event.
		retain(Collections.EMPTY_LIST, true);
	}

	private void fire(ChangeOperation operation) {
		// Without setChanged, notifyObservers would send nothing.
		setChanged();
		notifyObservers(operation);
	}

	public static class AddTestSuiteOperation extends ChangeOperation {
		public AddTestSuiteOperation() {
			super("add test suite");
		}
	}

	public static class RemoveTestSuiteOperation extends ChangeOperation {
		private int index;

		public RemoveTestSuiteOperation(int index) {
			super("remove test suite");
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	public static class ReplaceTestSuiteOperation extends ChangeOperation {
		public ReplaceTestSuiteOperation() {
			super("replace test suite");
		}
	}
}
