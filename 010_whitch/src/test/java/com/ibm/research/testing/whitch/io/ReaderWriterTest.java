/*
 * Round-trips a project through Writer and Reader using temporary files. It checks that types,
 * attributes, include and exclude rules, interactions and a built test suite come back with the
 * same text and classes. It also validates written files against the whitch.xsd schema with
 * DomParser, and checks that malformed or schema-breaking files are rejected. A shared helper
 * builds a project with one of each rule plus a pairwise suite, so every section of the file has
 * content to write.
 */
package com.ibm.research.testing.whitch.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.EnumeratedType;
import com.ibm.research.testing.whitch.Sample;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.builder.BuilderArguments;
import com.ibm.research.testing.whitch.builder.CTS.CtsBuilder;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.model.Interaction;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;
import com.ibm.research.testing.whitch.gui.model.TypeView;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project file: what Save writes, Open reads back.
 */
public class ReaderWriterTest {

	/**
	 * TemporaryFolder gives each test a fresh directory, deleted after the test, so files written
	 * by different tests never clash.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Starts from Sample.project and adds one include, one exclude made without a tuple, one
	 * interaction over attributes 0, 2 and 3, and a CtsBuilder suite at interaction level 2 with
	 * coverage target 100.
	 */
	private static CtsTofuProject projectWithRulesAndSuite() throws Exception {
		CtsTofuProject project = Sample.project();
		// The four values follow the profile's attribute order; the same four read back below as
		// "[true, BBB, 7, 3]".
		project.getIncludes().add(new TestCaseView(project.getAttributesProfile(), new Tuple(
				new Object[] { Boolean.TRUE, "BBB", new Integer(7), new Integer(3) }, project.getAttributesProfile().getProfile())));
		project.getExcludes().add(new TestCaseView(project.getAttributesProfile()));
		project.getInteractions().add(new Interaction(Arrays.asList(new Object[] { new Integer(0), new Integer(2), new Integer(3) }),
				project.getAttributesProfile()));
		BuilderArguments arguments = new BuilderArguments();
		arguments.put("name", "pairs");
		arguments.put("profile", project.getAttributesProfile().getProfile());
		arguments.put("interaction level", new Integer(2));
		arguments.put("coverage target", new Integer(100));
		project.getSuits().add(new CtsBuilder().build(arguments));
		return project;
	}

	@Test
	public void savedProjectOpensBackTheSame() throws Exception {
		CtsTofuProject project = projectWithRulesAndSuite();
		File file = folder.newFile("p.whitch");
		new Writer(file, project).write();
		Reader reader = new Reader(file);

		List types = reader.getTypes();
		// Reader must return types in the order Writer wrote them, because they are compared index
		// by index on both toString and class.
		assertEquals(16, types.size());
		for (int i = 0; i < types.size(); i++) {
			Type written = project.getTypes().getType(i).getType();
			assertEquals(written.toString(), ((Type) types.get(i)).toString());
			assertEquals(written.getClass(), types.get(i).getClass());
		}
		assertEquals(4, reader.getAttributes().size());
		assertEquals(4, reader.getProfile().size());
		for (int i = 0; i < 4; i++) {
			Attribute attribute = reader.getProfile().getAttribute(i);
			assertEquals(project.getAttributes().getAttribute(i).getAttribute().getName(), attribute.getName());
			assertEquals(project.getAttributes().getAttribute(i).getType().getType().getName(), attribute.getType().getName());
		}
		assertEquals("[true, BBB, 7, 3]", reader.getIncludes().get(0).toString());
		// The exclude was built with no values, so each of its four positions reads back as DC.
		assertEquals("[DC, DC, DC, DC]", reader.getExcludes().get(0).toString());
		assertEquals(Arrays.asList(new Object[] { new Integer(0), new Integer(2), new Integer(3) }), reader.getInteractions().get(0));

		Map suite = (Map) reader.getTestSuits().get(0);
		StatisticalTuples built = (StatisticalTuples) project.getSuits().get(0);
		// The read suite is a Map keyed by Reader constants with its cases as Tuples, while the
		// project holds StatisticalTuples. Cases are therefore compared by count and by each
		// case's string.
		Tuples read = (Tuples) suite.get(Reader.TEST_CASES);
		assertEquals("pairs", suite.get(Reader.NAME));
		assertEquals(new Integer(2), suite.get(Reader.INTERACTIONS_LEVEL));
		assertEquals(built.size(), read.size());
		for (int i = 0; i < read.size(); i++) {
			assertEquals(built.get(i).toString(), read.get(i).toString());
		}
		// Besides matching text, the read cases must still cover every pair, as the level-2,
		// 100-percent build asked.
		assertEquals(0, Sample.uncoveredPairs(read));
	}

	@Test
	public void namesAndValuesWithMarkupOpenBack() throws Exception {
		CtsTofuProject project = Sample.project();
		// Sample's project has 16 types, so this type lands at index 16. Its name and values
		// contain &, < and quotes, which must survive writing and reading intact.
		project.getTypes().add(new TypeView(EnumeratedType.valueOf("R&D", new Object[] { "a<b", "\"c\"" })));
		// An empty suite over the profile whose name contains &, so the escaping of suite names is
		// checked as well.
		project.getSuits().add(new StatisticalTuples("Q&A", new Tuples(project.getAttributesProfile().getProfile()), 2, 1));
		File file = folder.newFile("markup.whitch");
		new Writer(file, project).write();
		Reader reader = new Reader(file);
		assertEquals(project.getTypes().getType(16).getType().toString(), reader.getTypes().get(16).toString());
		assertEquals("Q&A", ((Map) reader.getTestSuits().get(0)).get(Reader.NAME));
	}

	@Test
	public void writtenFilesFitTheSchema() throws Exception {
		// Converting the resource URL to a URI and then to a File only works when the schema sits
		// in a directory on the classpath, since File(URI) accepts only file URIs.
		File xsd = new File(new URL(getClass().getResource("/com/ibm/research/testing/schema/whitch.xsd").toString()).toURI());
		File full = folder.newFile("full.whitch");
		new Writer(full, projectWithRulesAndSuite()).write();
		// The DomParser constructor is itself the check: it throws SaxDomParserException when the
		// file breaks the schema, so no assertion follows.
		new DomParser(full, xsd);
		File empty = folder.newFile("empty.whitch");
		// An empty project must also fit the schema and read back with zero types.
		Writer.writeEmptyProject(empty);
		new DomParser(empty, xsd);
		assertEquals(0, new Reader(empty).getTypes().size());
		File wrong = folder.newFile("wrong.whitch");
		FileWriter out = new FileWriter(wrong);
		out.write("<TestSuite><Types/></TestSuite>");
		out.close();
		try {
			new DomParser(wrong, xsd);
			fail("a file without its Model fits the schema");
		} catch (SaxDomParserException expected) {
		}
	}

	@Test
	public void unreadableFileIsAParserException() throws Exception {
		File broken = folder.newFile("broken.whitch");
		FileWriter out = new FileWriter(broken);
		// Unclosed elements must surface as a ParserException carrying a non-empty message, not as
		// some other exception.
		out.write("<TestSuite><Model>");
		out.close();
		try {
			new Reader(broken);
			fail("a broken file was read");
		} catch (ParserException expected) {
			assertTrue(expected.getMessage().length() > 0);
		}
	}
}
