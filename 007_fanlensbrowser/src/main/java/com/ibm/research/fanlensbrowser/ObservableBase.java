package com.ibm.research.fanlensbrowser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Property bag in insertion order, with the visible flag of an item.
 */
public abstract class ObservableBase extends Observable implements PropertyBag, Card {
	private Map properties = new LinkedHashMap();
	private boolean visible = true;

	public void put(Object key, Object val) {
		properties.put(key, val);
	}

	public Object get(Object key) {
		return properties.get(key);
	}

	public Object remove(Object key) {
		return properties.remove(key);
	}

	public Object[] keys() {
		return properties.keySet().toArray();
	}

	public Object[] values() {
		return properties.values().toArray();
	}

	public void setProperty(String key, Object val) {
		put(key, val);
	}

	/**
	 * Orders by the "#PROP_NAME#" text.
	 */
	public int compareTo(Object o) {
		return String.valueOf(get("#PROP_NAME#")).compareTo(String.valueOf(((ObservableBase)o).get("#PROP_NAME#")));
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Nothing draws a highlight from this flag, so it is not kept. */
	public void setHighlighted(boolean highlighted) {
	}

	/** Items without a box ignore their position. */
	public void setX(double x) {
	}

	public void setWidth(double width) {
	}
}
