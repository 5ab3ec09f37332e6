/*
 * Finds the public, non-static, non-final fields of the runtime class by reflection, then converts
 * strings to those field types with parse and values back to strings with format. fromCommandLine
 * and fromProperties set fields through set, while toProperties and toString read them. A subclass
 * only has to declare public fields. A field of an unsupported type throws
 * IllegalArgumentException once a value is given for it.
 */
package com.ibm.bluej.util.common;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings held in the public fields of a subclass, filled from the command line or from
 * Properties whose keys are the field names. Arrays are comma separated.
 */
public abstract class PropertyStruct implements Serializable {
	private static final long serialVersionUID = 1L;

	protected List<Field> fields() {
		List<Field> fields = new ArrayList<>();
		// getFields also returns inherited public fields.
		for (Field f : getClass().getFields())
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
				fields.add(f);
		return fields;
	}

	private static Object parse(Class<?> type, String value) {
		if (type.isArray()) {
			// Example: "1, 2,3" for an int[] field gives {1, 2, 3} once each part is trimmed; an
			// empty string gives an empty array rather than one empty element.
			String[] parts = value.isEmpty() ? new String[0] : value.split(",");
			Object array = Array.newInstance(type.getComponentType(), parts.length);
			for (int i = 0; i < parts.length; i++)
				Array.set(array, i, parse(type.getComponentType(), parts[i].trim()));
			return array;
		}
		if (type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.parseInt(value);
		if (type == long.class || type == Long.class)
			return Long.parseLong(value);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(value);
		if (type == float.class || type == Float.class)
			return Float.parseFloat(value);
		// parseBoolean gives false for anything other than "true" in any case, so a misspelled
		// value sets false rather than throwing.
		if (type == boolean.class || type == Boolean.class)
			return Boolean.parseBoolean(value);
		if (type.isEnum()) {
			// Enum constants match by exact, case-sensitive name.
			for (Object c : type.getEnumConstants())
				if (((Enum<?>) c).name().equals(value))
					return c;
			throw new IllegalArgumentException("No " + type.getSimpleName() + " named " + value);
		}
		throw new IllegalArgumentException("Unsupported option type " + type);
	}

	private static String format(Object value) {
		if (value != null && value.getClass().isArray()) {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < Array.getLength(value); i++) {
				if (i > 0)
					buf.append(',');
				buf.append(Array.get(value, i));
			}
			return buf.toString();
		}
		// A null value is formatted as "null".
		return String.valueOf(value);
	}

	private void set(Field f, String value) {
		try {
			// parse failures such as NumberFormatException propagate unchanged; only
			// IllegalAccessException is wrapped.
			f.set(this, parse(f.getType(), value));
		} catch (IllegalAccessException e) {
			Lang.error(e);
		}
	}

	/** Reads "-name value" or "--name value" pairs; an unknown name throws. */
	public void fromCommandLine(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Both "--size" and "-size" become "size"; the following argument is its value, so
			// each option uses two entries of args.
			String name = args[i].replaceFirst("^--?", "");
			Field field = null;
			for (Field f : fields())
				if (f.getName().equals(name))
					field = f;
			// A last argument with no value after it also throws; the message lists every field
			// with its current value via toString.
			if (field == null || i + 1 >= args.length)
				throw new IllegalArgumentException("Bad option " + args[i] + "; options are:\n" + toString());
			set(field, args[++i]);
		}
	}

	/** Sets each field whose name is a key; other keys are ignored. */
	public void fromProperties(Properties config) {
		for (Field f : fields()) {
			String value = config.getProperty(f.getName());
			if (value != null)
				set(f, value);
		}
	}

	public Properties toProperties() {
		Properties props = new Properties();
		try {
			for (Field f : fields())
				if (f.get(this) != null)
					props.setProperty(f.getName(), format(f.get(this)));
		} catch (IllegalAccessException e) {
			Lang.error(e);
		}
		return props;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		try {
			for (Field f : fields())
				buf.append(f.getName()).append(" = ").append(format(f.get(this))).append('\n');
		} catch (IllegalAccessException e) {
			Lang.error(e);
		}
		return buf.toString();
	}
}
