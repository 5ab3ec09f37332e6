package com.ibm.research.fanlensbrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One service of the service configuration: id, class, ex-point, level, its dependencies and its
 * configure properties.
 */
public class ConfigEntry {
	public int order;
	public String name;
	public String className;
	public String category;
	public List tags = new ArrayList();
	private Map properties = new HashMap();

	public void addTag(String dependencyId) {
		tags.add(dependencyId);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
