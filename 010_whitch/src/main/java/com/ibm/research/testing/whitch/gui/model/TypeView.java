package com.ibm.research.testing.whitch.gui.model;

import com.ibm.research.testing.whitch.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A view of an attribute type
 *
 */
public class TypeView implements Observer {

	/** The list of type listeners (to notify our views) */
	private List typeListeners = new ArrayList();

	/** The underneath type */
	private Type type;

	/**
	 * Creates a view of the given Type and observes it
	 */
	public TypeView(Type type) {
		// The view observes the Type so that added values and name changes reach its listeners.
		type.addObserver(this);
		this.type = type;
	}

	/**
	 * Returns one of the values of the type
	 */
	public Object getValue(int index) {
		return type.get(index);
	}

	/** -----------------------------------------------------------------------
	 * Data
	 */
	/**
	 * Returns the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Size of the type
	 */
	public int size() {
		return type.size();
	}

	/**
	 * Replaces the underneath type with another type
	 */
	public void setType(Type type) {
		// The view stops observing the old type and observes the new one; listeners are then told through TypeChanged.
		this.type.deleteObserver(this);
		type.addObserver(this);
		this.type = type;
		fireTypeChanged();
	}

	/** -----------------------------------------------------------------------
	 * Listener events
	 */
	public void addTypeListener(TypeListener typeListener) {
		typeListeners.add(typeListener);
	}

	/**
	 * Removes a type listener
	 */
	public void removeTypeListener(TypeListener typeListener) {
		for (int i = typeListeners.size() - 1; i >= 0; i--) {
			// Listeners are matched by equals, not by identity.
			if (typeListener.equals(typeListeners.get(i)))
				typeListeners.remove(i);
		}
	}

	/**
	 * The type has been deleted
	 */
	public void deleted() {
		fireTypeDeleted();
	}

	/**
	 * The type has been replaced by another type (view)
	 */
	public void replaced(TypeView type) {
		fireTypeReplaced(type);
	}

	/**
	 * Gives a textual (description) of the Type
	 */
	@Override
	public String toString () {
		return type.toString();
	}

	/** -----------------------------------------------------------------------
	 * Functionalities
	 */
	/**
	 * Returns true if this Type has this value
	 */
	public boolean hasValue(Object value) {
		// A null value is never reported as one of the type's values.
		if (value == null)
			return false;
		for (int i = 0; i < size(); i++) {
			if (getType().get(i).equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if this Type and the other have the same values
	 */
	public boolean sameValues(TypeView type) {
		// Values are compared position by position, so order matters: [a, b] and [b, a] are not
		// the same.
		if (type == this)
			return true;
		if (type.size() != size())
			return false;
		for (int i = 0; i < size(); i++) {
			if (!getType().get(i).equals(type.getType().get(i)))
				return false;
		}
		return true;
	}

	/** -----------------------------------------------------------------------
	 * Observable update
	 */
	/**
	 * Update notification: we need to update our view
	 */
	public void update(Observable observable, Object arg) {
		// Only added values and name changes are forwarded; any other notification argument is
		// ignored.
		if (arg instanceof Type.AddValueOperation) {
			Type.AddValueOperation op = (Type.AddValueOperation)arg;
			fireTypeValuesChanged(op.getIndex());
		} else if (arg instanceof Type.NameChangeOperation) {
			fireTypeNameChanged();
		}
	}
	/**
	 * Indicates that one of the values has been changed
	 * (listeners are given the index of the last value)
	 */
	public void fireTypeValuesChanged(int index) {
		for (int i = 0; i < typeListeners.size(); i++) {
			((TypeListener)typeListeners.get(i)).TypeValuesChanged(type.size() - 1);
		}
	}
	/**
	 * Indicates that the name has been changed
	 */
	public void fireTypeNameChanged() {
		for (int i = 0; i < typeListeners.size(); i++) {
			((TypeListener)typeListeners.get(i)).TypeNameChanged();
		}		
	}

	/**
	 * Indicates that this Type has been changed
	 */
	public void fireTypeChanged() {
		for (int i = 0; i < typeListeners.size(); i++) {
			((TypeListener)typeListeners.get(i)).TypeChanged();
		}
	}

	/**
	 * Fire event: this Type has been deleted
	 */
	public void fireTypeDeleted() {
		// Each listener is removed before it is called, so a callback that itself removes
		// listeners, as TypesView does, does not disturb the loop. No listener remains afterwards.
		while (typeListeners.size() > 0) {
			TypeListener typeListener = (TypeListener)typeListeners.remove(0);
			typeListener.TypeDeleted();
		}
	}

	/**
	 * Fire event: this Type has been replaced
	 */
	public void fireTypeReplaced(TypeView type) {
		// Listeners are removed before being called, as on deletion, so the list ends empty.
		while (typeListeners.size() > 0) {
			TypeListener typeListener = (TypeListener)typeListeners.remove(0);
			typeListener.TypeReplaced(type);
		}
	}
}
