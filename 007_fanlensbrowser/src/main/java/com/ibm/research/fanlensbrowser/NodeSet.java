/*
 * Cloneable, serializable set contract over Controller members: a membership test, add, remove,
 * clear and an array snapshot.
 */
package com.ibm.research.fanlensbrowser;

import java.io.Serializable;

public interface NodeSet extends Cloneable, Serializable {
	public abstract boolean contains(Object obj);

	public abstract void add(Controller controller);

	public abstract void remove(Controller target);

	public abstract Controller[] toArray();

	public abstract void clear();
}
