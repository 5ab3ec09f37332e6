package com.ibm.bluej.util.common;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loads classpath properties files. */
public class PropertyLoader {
	private static final Pattern var = Pattern.compile("\\$\\{([^}]*)\\}");

	/**
	 * Loads the resource named by a dotted name ("a.b.c" is a/b/c.properties), replacing each
	 * ${name} in the values by that system property. Empty if there is no such resource.
	 */
	public static Properties getPropertiesWithSubstitutions(String dottedName) {
		Properties props = new Properties();
		String text = FileUtil.readResourceAsString(dottedName.replace('.', '/') + ".properties");
		if (text == null)
			return props;
		try {
			props.load(new StringReader(text));
		} catch (IOException e) {
			Lang.error(e);
		}
		for (String key : props.stringPropertyNames()) {
			Matcher m = var.matcher(props.getProperty(key));
			StringBuffer buf = new StringBuffer();
			while (m.find())
				m.appendReplacement(buf, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
			m.appendTail(buf);
			props.setProperty(key, buf.toString());
		}
		return props;
	}
}
