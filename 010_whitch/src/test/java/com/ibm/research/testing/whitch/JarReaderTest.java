/*
 * Writes a jar of real class files from the test classpath, then checks two things: JarReader
 * lists every class entry, and ClassReader returns only the classes that implement Builder. A
 * missing jar must be refused.
 */
package com.ibm.research.testing.whitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Add → Builder: the builder classes found in a jar.
 */
public class JarReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File jarOf(String[] classNames) throws Exception {
		File jar = folder.newFile("builders.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// A non-class entry, which must not appear among the class names.
		out.putNextEntry(new JarEntry("META-INF/notes.txt"));
		for (int i = 0; i < classNames.length; i++) {
			String path = classNames[i].replace('.', '/') + ".class";
			out.putNextEntry(new JarEntry(path));
			// Copies the compiled class from the test classpath, so each name must resolve to an
			// existing class file.
			InputStream in = getClass().getClassLoader().getResourceAsStream(path);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		out.close();
		return jar;
	}

	@Test
	public void listsTheConcreteBuildersOfAJar() throws Exception {
		String[] names = { "com.ibm.research.testing.whitch.builder.Builder",
				"com.ibm.research.testing.whitch.builder.TC.TCBuilder",
				"com.ibm.research.testing.whitch.builder.OrthogonalArray.OrthogonalArrayBuilder",
				"com.ibm.research.testing.whitch.TestSuits$AddTestSuiteOperation" };
		File jar = jarOf(names);
		// The nested class name keeps its dollar sign, and the notes entry is absent.
		assertEquals(new HashSet(Arrays.asList(names)), new HashSet(Arrays.asList(new JarReader(jar).getClassNames())));
		Class[] builders = new ClassReader(jar, getClass().getClassLoader())
				.getClasses("com.ibm.research.testing.whitch.builder.Builder");
		HashSet found = new HashSet();
		for (int i = 0; i < builders.length; i++) {
			found.add(builders[i].getName());
		}
		// The interface itself and the unrelated nested class are left out, so only the two
		// concrete builders remain.
		assertEquals(new HashSet(Arrays.asList(new Object[] { names[1], names[2] })), found);
	}

	@Test
	public void missingJarIsRefused() {
		try {
			// Any exception from the constructor counts as refusal.
			new JarReader(new File(folder.getRoot(), "none.jar"));
			fail("a missing jar was read");
		} catch (Exception expected) {
		}
	}
}
