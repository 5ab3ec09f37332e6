package com.ibm.watson.pm.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * PM properties: a Java system property of the same name wins; otherwise the properties file named
 * by the system property pm.properties (default ./pm.properties) is read, when it exists.
 */
public class PMUtilities {

	private PMUtilities() {
	}

	public static String getPMProperty(String name) {
		String value = System.getProperty(name);
		if (value != null)
			return value;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("pm.properties", "pm.properties"))) {
			props.load(in);
		} catch (IOException e) {
			return null;
		}
		return props.getProperty(name);
	}
}
