package com.ibm.research.fanlensbrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the controllers that show a model and tells them of its changes.
 */
public abstract class ListenerContainer {
	private List controllers = new ArrayList(0);

	public void add(Controller controller) {
		if (!controllers.contains(controller)) controllers.add(controller);
	}

	public void remove(Controller controller) {
		controllers.remove(controller);
	}

	public Controller[] toArray() {
		return (Controller[])controllers.toArray(new Controller[0]);
	}

	public void clear() {
		controllers.clear();
	}

	/**
	 * One node changed: each controller re-applies it.
	 */
	public void fireEvent(Object node, int type) {
		for (int i = 0; i < controllers.size(); i++) ((Controller)controllers.get(i)).updateItem(node);
	}

	/**
	 * The whole model changed: each controller refreshes its view.
	 */
	public void fireChanged() {
		for (int i = 0; i < controllers.size(); i++) ((Controller)controllers.get(i)).refreshView();
	}
}
