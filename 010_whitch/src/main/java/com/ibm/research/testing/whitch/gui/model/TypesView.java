package com.ibm.research.testing.whitch.gui.model;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view on a set of possible values to be used for the set of types
 * This is designed for easy access and modification, not for optimized performance
 *
 */
public class TypesView {

	/** Tracer */
	private static Class cls = TypesView.class;
	private final static ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID); 

	/** The views of the set of possible values */
	private List data;

	/** Types listeners */
	private List typesListeners;

	/** Type listeners */
	private List typeListeners;

	/** A map of the names of the Types */
	private Map namesHash = new HashMap();

	/**
	 * Construction: a default empty set of types
	 */
	public TypesView() {
		this.data = new ArrayList();
		this.typesListeners = new ArrayList();
		this.typeListeners = new ArrayList();
	}

	/**
	 * Adds a model types listener
	 */
	public void addTypesListener(TypesListener typesListener) {
		String meth_name = "addTypesListener";
		typesListeners.add(typesListener);
		g_log.trace(cls, meth_name, "Types: adds listeners. Now there are " + typesListeners.size() + " listeners");
	}

	/**
	 * Size of the set of attributes
	 */
	public int size() {
		return data.size();
	}

	/**
	 * Get a type from the set of types
	 */
	public TypeView getType(int index) {
		// Out-of-range indexes give null rather than an exception.
		if (index < 0 || index >= size())
			return null;
		return (TypeView)data.get(index);
	}

	/** -----------------------------------------------------------------------
	 * Updates on the Type
	 */
	/**
	 * Adds a Type at the end of the list
	 */
	public void add(TypeView value) {
		add(size(), value);
	}

	/**
	 * Adds a Type (at a given place)
	 */
	public void add(int index, TypeView value) {
		// Indexes from 0 to size() are accepted, size() appending; any other index is ignored
		// without notice.
		if (index < 0 || index > size())
			return;
		// namesHash serves as a set of type names read by canAdd(); the stored value is not used.
		namesHash.put(value.getType().getName(), "");
		data.add(index, value);
		// The listener starts at index - 1 because the loop below, which starts at index, moves it
		// up too; e.g. adding at 0 to 2 types gives places 0, 1, 2.
		TypeListener typeListener = new DefaultTypeListener(index - 1);
		value.addTypeListener(typeListener);
		typeListeners.add(index, typeListener);
		for (int i = index; i < typeListeners.size(); i++) {
			((DefaultTypeListener)typeListeners.get(i)).moveUp();
		}
		fireTypeAdded(index);
	}

	/**
	 * Check if the Type can be added (e.g. a Type with this name has not yet been added)
	 */
	public boolean canAdd(TypeView value) {
		return !namesHash.containsKey(value.getType().getName());
	}

	/**
	 * Check if the Type can be added (e.g. a Type with this name has not yet been added)
	 */
	public boolean canAdd(String name) {
		return !namesHash.containsKey(name);
	}

	/**
	 * Replaces a Type with another
	 * It's up to the caller to ensure that there are no twins
	 */
	public TypeView replace(int index, TypeView value) {
		if (index < 0 || index > size() - 1)
			return null;
		// The old view's listener is detached first, so its later events no longer reach this
		// slot.
		getType(index).removeTypeListener((TypeListener)typeListeners.get(index));
		TypeView type = (TypeView)data.set(index, value);
		// The old name is removed before the new one is put, so a replacement with the same name
		// leaves that name recorded.
		namesHash.remove(type.getType().getName());
		namesHash.put(value.getType().getName(), "");
		// The replacement keeps the same position, so its listener gets place index directly and
		// no other place shifts.
		TypeListener typeListener = new DefaultTypeListener(index);
		value.addTypeListener(typeListener);
		typeListeners.remove(index);
		typeListeners.add(index, typeListener);
		fireTypeReplaced(index);
		return type;
	}

	/**
	 * Removes a Type
	 */
	public TypeView remove(int index) {
		if (index < 0 || index > size() - 1)
			return null;
		getType(index).removeTypeListener((TypeListener)typeListeners.get(index));
		// Places shift before the removal; the removed listener is decremented too but is
		// discarded next. E.g. removing 1 of 4 turns places 2, 3 into 1, 2.
		for (int i = index; i < typeListeners.size(); i++) {
			((DefaultTypeListener)typeListeners.get(i)).moveDown();
		}
		typeListeners.remove(index);
		TypeView type = (TypeView)data.remove(index);
		namesHash.remove(type.getType().getName());
		fireTypeRemoved(index);
		// deleted() runs after this view's listener was detached, so the TypeDeleted it fires does
		// not call remove() here again; other listeners on that type still hear of it.
		type.deleted();
		return type;
	}

	/**
	 * Moves up a Type
	 */
	public boolean moveUp(int index) {
		// Valid from 1 to size() - 1; the first type cannot move up.
		if (index < 1 || index > size() - 1)
			return false;
		data.add(index - 1, data.remove(index));
		// After the swap the listener now at index moves up and the moved one moves down, so each
		// place matches its position.
		typeListeners.add(index - 1, typeListeners.remove(index));
		((DefaultTypeListener)typeListeners.get(index)).moveUp();
		((DefaultTypeListener)typeListeners.get(index - 1)).moveDown();
		fireTypesOrderChanged(index - 1, index);
		return true;
	}

	/**
	 * Moves down a Type
	 */
	public boolean moveDown(int index) {
		// Valid from 0 to size() - 2; the last type cannot move down.
		if (index < 0 || index > size() - 2)
			return false;
		data.add(index, data.remove(index + 1));
		// After the swap the listener now at index moves down and the one now at index + 1 moves
		// up, so places match positions again.
		typeListeners.add(index, typeListeners.remove(index + 1));
		((DefaultTypeListener)typeListeners.get(index)).moveDown();
		((DefaultTypeListener)typeListeners.get(index + 1)).moveUp();
		fireTypesOrderChanged(index, index + 1);
		return true;
	}

	/** -----------------------------------------------------------------------
	 * Listener events
	 */
	private class DefaultTypeListener implements TypeListener {
		/** Place of the Type in the list */
		private int place;
		/**
		 * Default constructor
		 */
		public DefaultTypeListener(int place) {
			this.place = place;
		}
		/**
		 * Moves down one place
		 */
		public void moveDown() {
			place--;
		}
		/**
		 * Moves up one place
		 */
		public void moveUp() {
			place++;
		}
		/**
		 * One of the values has been changed
		 */
		public void TypeValuesChanged(int index) {
			fireTypeChanged(place);
		}
		/**
		 * The name has been changed
		 */
		public void TypeNameChanged() {
			namesHash.clear();
			for (int i = 0; i < data.size(); i++) {
				namesHash.put(((TypeView)data.get(i)).getType().getName(), "");
			}
			fireTypesNameChanged(place);
		}
		/**
		 * The Type has been deleted
		 */
		public void TypeDeleted() {
			// This relies on place matching the type's position in the list.
			remove(place);
		}
		/**
		 * The Type has been replaced
		 */
		public void TypeReplaced(TypeView newType) {
			replace(place, newType);
		}
		/**
		 * The Type has been changed
		 */
		public void TypeChanged() {
			fireTypeChanged(place);
		}
	}

	/** -----------------------------------------------------------------------
	 * Observable update
	 */
	/**
	 * A Type has been added
	 */
	public void fireTypeAdded(int i) {
		for (int j = 0; j < typesListeners.size(); j++) {
			((TypesListener)typesListeners.get(j)).typeAdded(i);
		}
	}

	/**
	 * A Type has been replaced
	 */
	public void fireTypeReplaced(int i) {
		for (int j = 0; j < typesListeners.size(); j++) {
			((TypesListener)typesListeners.get(j)).typeReplaced(i);
		}
	}

	/**
	 * A Type has been removed
	 */
	public void fireTypeRemoved(int i) {
		for (int j = 0; j < typesListeners.size(); j++) {
			((TypesListener)typesListeners.get(j)).typeRemoved(i);
		}
	}

	/**
	 * The Types order has been changed
	 */
	public void fireTypesOrderChanged(int i, int j) {
		for (int k = 0; k < typesListeners.size(); k++) {
			((TypesListener)typesListeners.get(k)).typesOrderChanged(i, j);
		}
	}

	/**
	 * A name of a Types has been changed
	 */
	public void fireTypesNameChanged(int i) {
		for (int j = 0; j < typesListeners.size(); j++) {
			((TypesListener)typesListeners.get(j)).typeNameChanged(i);
		}
	}

	/**
	 * A Type has been changed
	 */
	public void fireTypeChanged(int i) {
		for (int j = 0; j < typesListeners.size(); j++) {
			((TypesListener)typesListeners.get(j)).typeChanged(i);
		}
	}

}
