/*
 * Unit tests for assorted helpers: option parsing into a PropertyStruct subclass, file helpers, a
 * noun phrase chunker and its console loop, spelling-variant matching, a subsequence kernel, Swing
 * tree and highlight helpers built without a window, and a PipedProcess around "cat". Each test
 * builds its own objects, and the TemporaryFolder rule gives each one a fresh directory.
 */
package com.ibm.bluej.util.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.util.common.nlp.SimpleNounPhraseChunker;
import com.ibm.bluej.util.common.nlp.SimpleSpellChecker;
import com.ibm.bluej.util.common.nlp.SubsequenceKernelLP;
import com.ibm.bluej.util.common.visualization.BasicJTree;
import com.ibm.bluej.util.common.visualization.Coloring;
import com.ibm.bluej.util.common.visualization.Highlighting;
import com.ibm.bluej.util.parallel.PipedProcess;
import com.ibm.research.ai.pretraining.explore.StringChecker;
import com.ibm.sai.ie.model.TextNormalize;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The small utilities and Swing helpers. */
public class UtilitiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One field of each kind (string, int array, boolean, double, enum array) gives the parser
	 * something of each type to convert.
	 */
	public static class Opts extends PropertyStruct {
		private static final long serialVersionUID = 1L;
		public String name;
		public int[] atK = { 1 };
		public boolean resume;
		public double weight = 0.5;
		public TextNormalize.Normer[] normers;
	}

	@Test
	public void optionsFromCommandLineAndProperties() {
		Opts o = new Opts();
		// Both the "-" and "--" spellings are used. List values are comma separated: "10,20"
		// becomes {10, 20}, and "lowercase,asciiApprox" becomes two Normer constants.
		o.fromCommandLine(new String[] { "-name", "x", "--atK", "10,20", "-resume", "true", "-normers", "lowercase,asciiApprox" });
		assertEquals("x", o.name);
		assertArrayEquals(new int[] { 10, 20 }, o.atK);
		assertTrue(o.resume);
		assertEquals(TextNormalize.Normer.asciiApprox, o.normers[1]);
		Opts copy = new Opts();
		// The round trip through toProperties and fromProperties is compared by toString rather
		// than by object equality.
		copy.fromProperties(o.toProperties());
		assertEquals(o.toString(), copy.toString());
		try {
			// An unknown option must throw IllegalArgumentException; the assertTrue(false) fails
			// the test if the call returns.
			o.fromCommandLine(new String[] { "-nosuch", "1" });
			assertTrue(false);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void filesGzipLinesAndMirrors() {
		// The round trip covers both the .gz suffix and a parent folder "a" that does not exist
		// yet.
		File gz = new File(tmp.getRoot(), "a/b.txt.gz");
		FileUtil.writeFileAsString(gz, "l1\nl2\n");
		List<String> lines = new ArrayList<>();
		FileUtil.getLines(gz.getPath()).forEach(lines::add);
		assertEquals(Arrays.asList("l1", "l2"), lines);
		// A missing file reads as null instead of throwing.
		assertNull(FileUtil.readFileAsString(new File(tmp.getRoot(), "none")));
		assertEquals("a/b", FileUtil.removeExtensions("a/b.json.gz"));
		// The file under /in maps to the same relative path x/y.json under /out; these paths are
		// only computed, never created.
		assertEquals(new File("/out/x/y.json"), FileUtil.mirrorFile(new File("/in"), new File("/in/x/y.json"), new File("/out")));
		// The written text is the fixed header, a blank line, then the body.
		assertEquals("fixed\n\nbody", new StringChecker("fixed").write(new File(tmp.getRoot(), "s.txt").getPath(), "body"));
	}

	@Test
	public void nounPhrasesFromTaggedTokens() throws Exception {
		assertEquals(new java.util.HashSet<>(Arrays.asList("big dog of the house", "cat")), SimpleNounPhraseChunker
				.getAllNounPhrases("The/DT big/JJ dog/NN of/IN the/DT house/NN barked/VBD at/IN a/DT cat/NN"));
		java.io.InputStream in = System.in;
		// Feeds the chunker's interactive main one tagged line and then "exit". The prompt is
		// expected twice, once before each line read, and the output must contain the chunk "[a]".
		System.setIn(new java.io.ByteArrayInputStream("a/NN\nexit\n".getBytes()));
		try {
			String out = com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout(() -> SimpleNounPhraseChunker.main(new String[0]));
			assertEquals(2, out.split("Insert tokens with pos:").length - 1);
			assertTrue(out.contains("[a]"));
		} finally {
			// Restores System.in even when an assertion fails, so later tests do not read the fake
			// input.
			System.setIn(in);
		}
	}

	@Test
	public void spellingVariantsAndSubsequenceKernel() {
		assertTrue(SimpleSpellChecker.isSameTermAfterCheckingSpellingVairance("A black Cat", "a Black cat"));
		assertTrue(SimpleSpellChecker.isSameTermAfterCheckingSpellingVairance("colour", "color"));
		// A difference only in case passes for the phrase "A black Cat" but not for "US" against
		// "us".
		assertTrue(!SimpleSpellChecker.isSameTermAfterCheckingSpellingVairance("US", "us"));
		SubsequenceKernelLP k = new SubsequenceKernelLP(0.5, 2, 10);
		// charLevel splits a word into single characters. A string against itself normalizes to 1,
		// and "cat" against "dog" shares no character, giving 0.
		String[] cat = SubsequenceKernelLP.charLevel("cat");
		assertEquals(1.0, k.getNormalized(cat, cat), 1e-9);
		assertEquals(0.0, k.getNormalized(cat, SubsequenceKernelLP.charLevel("dog")), 0);
	}

	@Test
	public void swingTreeAndHighlightsWithoutAWindow() {
		BasicJTree tree = new BasicJTree("root");
		DefaultMutableTreeNode g = BasicJTree.makeGrouping("group");
		tree.top.add(g);
		g.add(BasicJTree.makeHighlighted("leaf", Color.RED));
		tree.refresh(null);
		assertTrue(BasicJTree.isGroupNamed(g, "group"));
		assertTrue(tree.isExpanded(1));
		JTextArea text = new JTextArea("some text here");
		Highlighting.highlight(text, new Span(0, 4), Color.YELLOW);
		Highlighting.underline(text, new Span(5, 9), Color.BLUE);
		// One highlight per call gives two. Removing the yellow ones leaves only the blue
		// underline.
		assertEquals(2, text.getHighlighter().getHighlights().length);
		Highlighting.removeAllHighlights(text, Color.YELLOW);
		assertEquals(1, text.getHighlighter().getHighlights().length);
		// 255, 0 and 16 become the hex pairs FF, 00 and 10.
		assertEquals("#FF0010", Coloring.toHexStr(new Color(255, 0, 16)));
	}

	@Test
	public void pipedProcessHandsOverItsOutputLines() throws Exception {
		List<String> out = new ArrayList<>();
		// The anonymous subclass's initializer starts "cat", sends one line and closes stdin so
		// that cat can end. The first callback collects stdout lines into the list under a lock,
		// and the second drops stderr lines.
		PipedProcess p = new PipedProcess() {
			{
				init(Arrays.asList("cat"), line -> {
					synchronized (out) {
						out.add(line);
					}
				}, line -> {
				});
				stdin.println("hello");
				stdin.close();
				waitFor();
			}
		};
		// Polls up to 100 times at 20 ms, about two seconds, and stops as soon as a line has
		// arrived.
		for (int i = 0; i < 100 && out.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(Arrays.asList("hello"), out);
		assertTrue(p != null);
	}
}
