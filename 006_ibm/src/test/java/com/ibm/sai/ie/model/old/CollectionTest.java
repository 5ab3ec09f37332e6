/*
 * Builds small on-disk corpora of gzipped, object-serialized Documents and runs the collection
 * tools over them. A map-reduce counts first words across two servers, where only the run that
 * completes all parts returns the final file. An augment-reduce counts words on a single server.
 * The remaining tests cover the id index's interactive lookup through redirected stdin and stdout,
 * and the ordered iteration of DocumentReader.
 */
package com.ibm.sai.ie.model.old;

import static com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Token;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Document collections on disk: map-reduce over them and the id index. */
public class CollectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes the texts as documents "<file>-<n>" into numbered files of dirName(0). */
	File collection(String[]... files) throws Exception {
		// Each call makes a fresh "corpus" folder, so a test can build only one collection.
		File root = tmp.newFolder("corpus");
		for (int f = 0; f < files.length; f++) {
			File file = new File(root, DocumentWriter.dirName(0) + "/" + f + ".ser.gz");
			file.getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
				for (int d = 0; d < files[f].length; d++)
					out.writeObject(new Document(f + "-" + d, files[f][d]));
			}
		}
		return root;
	}

	/** Counts documents per first word. */
	static class FirstWords implements ICorpusMapReduce<HashMap<String, Integer>> {
		public HashMap<String, Integer> mapToData(Document doc) {
			HashMap<String, Integer> m = new HashMap<>();
			// A text with no space, such as "c", splits into itself, so it still counts as its own
			// first word.
			m.put(doc.text.split(" ")[0], 1);
			return m;
		}

		public HashMap<String, Integer> reduceData(HashMap<String, Integer> d1, HashMap<String, Integer> d2) {
			// The sum goes into a copy, so neither input map is changed.
			HashMap<String, Integer> m = new HashMap<>(d1);
			d2.forEach((k, v) -> m.merge(k, v, Integer::sum));
			return m;
		}
	}

	@Test
	public void mapReduceOverTwoServersReducesWhenAllPartsAreThere() throws Exception {
		File corpus = collection(new String[] { "a x", "b y" }, new String[] { "a z" }, new String[] { "c" });
		File out = tmp.newFolder("out");
		String[] args = { "-inputDir", corpus.getPath(), "-outputDir", out.getPath(), "-numServers", "2" };
		// Without -myServerNumber, this run covers only part of the three files, and the result
		// must be null because the other part is not done yet.
		File first = DocumentCollectionMapReduce.run(new FirstWords(), args);
		assertNull(first);
		String[] second = { "-inputDir", corpus.getPath(), "-outputDir", out.getPath(), "-numServers", "2",
				"-myServerNumber", "1" };
		File whole = DocumentCollectionMapReduce.run(new FirstWords(), second);
		assertEquals("HashMapfinal.ser.gz", whole.getName());
		HashMap<String, Integer> counts = FileUtil.loadObjectFromFile(whole);
		// "a" starts documents in files 0 and 1, so it counts 2, while "b" and "c" count 1 each.
		// The TreeMap gives a sorted string.
		assertEquals("{a=2, b=1, c=1}", new java.util.TreeMap<>(counts).toString());
	}

	@Test
	public void augmentReduceOnOneServer() throws Exception {
		File corpus = collection(new String[] { "one two", "three" });
		File out = tmp.newFolder("out");
		ICorpusAugmentReduce<Integer> words = new ICorpusAugmentReduce<Integer>() {
			public Integer initialData() {
				return 0;
			}

			public Integer augmentData(Document doc, Integer prev) {
				return prev + doc.text.split(" ").length;
			}

			public Integer reduceData(Integer d1, Integer d2) {
				return d1 + d2;
			}
		};
		// With no -numServers given, the single run does every part and returns the final file
		// directly. The total is 0 + 2 words + 1 word = 3.
		File whole = DocumentCollectionMapReduce.run(words, new String[] { "-inputDir", corpus.getPath(), "-outputDir",
				out.getPath() });
		assertEquals(Integer.valueOf(3), FileUtil.loadObjectFromFile(whole));
	}

	@Test
	public void indexReadsDocumentsByIdInteractively() throws Exception {
		File corpus = collection(new String[] { "first doc", "second doc" });
		DocumentCollectionIndex ndx = new DocumentCollectionIndex(corpus);
		// Each entry maps an id to its file name and its position inside that file. deepen is
		// called after all entries are added and before the index is saved.
		ndx.addDocument("0-0", "0.ser.gz", 0);
		ndx.addDocument("0-1", "0.ser.gz", 1);
		ndx.deepen();
		File ndxFile = new File(tmp.getRoot(), "index.ser.gz");
		FileUtil.saveObjectAsFile(ndxFile, ndx);
		InputStream in = System.in;
		// The input is a known id, an unknown id, then a blank line. The expected output holds the
		// second document's text, then "No doc nope", and main must return for the test to finish.
		System.setIn(new ByteArrayInputStream("0-1\nnope\n\n".getBytes()));
		try {
			String out = stdout(() -> DocumentCollectionIndex.main(new String[] { ndxFile.getPath() }));
			assertTrue(out.startsWith("2 documents, sample ids:"));
			assertTrue(out.contains("Enter doc id:\nsecond doc\nEnter doc id:\nNo doc nope\n"));
		} finally {
			// Standard input is restored even when an assertion fails, so later tests read the
			// real stream.
			System.setIn(in);
		}
	}

	@Test
	public void readerGivesEveryDocumentOfEveryFileInOrder() throws Exception {
		File corpus = collection(new String[] { "a", "b" }, new String[] { "c" });
		StringBuilder ids = new StringBuilder();
		for (Document d : new DocumentReader(corpus))
			ids.append(d.id).append(' ');
		// Documents come in file order and then in order within each file.
		assertEquals("0-0 0-1 1-0 ", ids.toString());
		assertTrue(!new Document("x").hasAnnotations(Token.class));
	}
}
