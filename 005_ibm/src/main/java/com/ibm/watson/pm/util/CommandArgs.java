package com.ibm.watson.pm.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Command line access by name: a flag is present or not, an option's value is the argument after
 * its name.
 */
public class CommandArgs {

	private final List<String> args;

	public CommandArgs(String[] args) {
		this.args = Arrays.asList(args);
	}

	public boolean getFlag(String name) {
		return args.contains(name);
	}

	/** The argument after the name, or null when the name is absent or last. */
	public String getOption(String name) {
		int i = args.indexOf(name);
		return i < 0 || i + 1 >= args.size() ? null : args.get(i + 1);
	}

	public int getIntOption(String name, int defaultValue) {
		String v = getOption(name);
		return v == null ? defaultValue : Integer.parseInt(v.trim());
	}

	public float getFloatOption(String name, float defaultValue) {
		String v = getOption(name);
		return v == null ? defaultValue : Float.parseFloat(v.trim());
	}

	/** The option parsed by DateFormat.getDateTimeInstance(), or null when absent. */
	public Date getDateOption(String name) throws ParseException {
		String v = getOption(name);
		return v == null ? null : DateFormat.getDateTimeInstance().parse(v);
	}

	/** The option cut at each separator outside parentheses and brackets, or null when absent. */
	public String[] getStringArrayOption(String name, String separator) {
		String v = getOption(name);
		if (v == null)
			return null;
		List<String> parts = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '(' || c == '[')
				depth++;
			else if (c == ')' || c == ']')
				depth--;
			else if (depth == 0 && v.startsWith(separator, i)) {
				parts.add(v.substring(start, i));
				start = i + separator.length();
			}
		}
		parts.add(v.substring(start));
		return parts.toArray(new String[0]);
	}
}
