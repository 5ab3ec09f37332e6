package com.ibm.watson.pm.util.parsing;

import java.util.HashMap;
import java.util.Map;

/**
 * Names to factory classes. Each lookup makes a new factory through the class's public no-argument
 * constructor.
 */
public class BuilderRegistry<T, E extends Exception> {

	private final Map<String, Class<? extends IParsableInstanceFactory<T, E>>> builders = new HashMap<>();

	public void register(String name, Class<? extends IParsableInstanceFactory<T, E>> factoryClass) {
		builders.put(name, factoryClass);
	}

	/**
	 * @return a new factory for the name, or null when the name is not registered
	 * @throws ParseException when the factory class cannot be instantiated
	 */
	public IParsableInstanceFactory<T, E> newInstance(String name) throws ParseException {
		Class<? extends IParsableInstanceFactory<T, E>> c = builders.get(name);
		if (c == null)
			return null;
		try {
			return c.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new ParseException("Could not create the factory for " + name, e);
		}
	}
}
