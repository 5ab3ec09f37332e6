package com.ibm.research.testing.whitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes held by a jar file.
 */
public class JarReader {

	private String[] classNames;

	/**
	 * Reads the entries of the jar; throws when the file is missing or is no jar.
	 */
	public JarReader(File jar) throws Exception {
		JarFile file = new JarFile(jar);
		try {
			List names = new ArrayList();
			for (Enumeration entries = file.entries(); entries.hasMoreElements();) {
				String name = ((JarEntry) entries.nextElement()).getName();
				if (name.endsWith(".class")) {
					names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
				}
			}
			classNames = (String[]) names.toArray(new String[names.size()]);
		} finally {
			file.close();
		}
	}

	/**
	 * Returns the binary names of the classes, e.g. a.b.C and a.b.C$D.
	 */
	public String[] getClassNames() {
		return classNames;
	}
}
