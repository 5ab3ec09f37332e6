package com.ibm.research.testing.whitch;

import java.util.HashMap;
import java.util.Map;

/**
 * A named variable that stands in a tuple where no value is chosen ("DC" is the builders' don't
 * care). getInstance keeps one object per name, so two variables of one name are the same object.
 */
public class Variable {

	private static Map instances = new HashMap();

	private String name;

	protected Variable(String name) {
		this.name = name;
	}

	/**
	 * Returns the variable of that name, always of exactly this class.
	 */
	public static synchronized Variable getInstance(String name) {
		Variable variable = (Variable) instances.get(name);
		if (variable == null) {
			variable = new Variable(name);
			instances.put(name, variable);
		}
		return variable;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
