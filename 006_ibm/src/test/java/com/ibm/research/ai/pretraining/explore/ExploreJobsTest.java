/*
 * Runs each pre-training instance program end to end, on two fixed JSON instances and a
 * three-document index built in a temporary folder by TestFiles.index. Most go through main with
 * command-line options; TablePretrain is driven through its Options object. Each test then reads
 * back the gzipped JSON lines and checks selected fields. TestFiles.write, lines and stdout create
 * the inputs, read the outputs and capture console text. Each test gets a fresh folder from the
 * rule, so the file names can repeat between tests.
 */
package com.ibm.research.ai.pretraining.explore;

import static com.ibm.research.ai.pretraining.retrieval.TestFiles.index;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.lines;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pre-training instance programs, each run through its main on tiny data. */
public class ExploreJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** i1's answer is only in its own passage's document; i2's is in document 2 too. */
	static final String[] INSTANCES = {
			"{\"id\":\"i1\",\"query\":\"The capital of France is Paris, a big city.\",\"blank\":{\"start\":25,\"end\":30},"
					+ "\"answerText\":\"Paris\",\"passage\":\"Paris is the capital and largest city of France.\","
					+ "\"passageDocId\":\"0\",\"queryDocId\":\"dq\",\"score\":1.0,\"isImpossible\":false}",
			"{\"id\":\"i2\",\"query\":\"London lies on the famous Thames in England.\",\"blank\":{\"start\":26,\"end\":32},"
					+ "\"answerText\":\"Thames\",\"passage\":\"The Thames is a river.\",\"passageDocId\":\"x\","
					+ "\"queryDocId\":\"dq2\",\"score\":1.0,\"isImpossible\":false}" };

	File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	/**
	 * Only document 0 holds "Paris". Only document 2 holds "Thames", in the second of its two
	 * paragraphs.
	 */
	String corpus() throws Exception {
		return index(file("idx"), "0", "Paris is the capital and largest city of France.", "1",
				"Berlin is the capital of Germany.", "2", "London is the capital of England.\n\nThe river Thames flows through London.");
	}

	@Test
	public void unrelatedPassagesFindsTheAnswerInAnotherDocument() throws Exception {
		write(file("inst/a.jsonl"), INSTANCES);
		String idx = corpus();
		String out = stdout(() -> UnrelatedSSPTPassages.main(new String[] { "-instances", file("inst").getPath(),
				"-corpus", idx, "-out", file("alt").getPath() }));
		// i1's answer is found only in its own document, so one instance gets an alternative
		// passage and one does not. The one written is i2, with the alternative taken from
		// document 2's Thames paragraph.
		assertTrue(out.contains("Alt. passages found for 1, not found for 1"));
		UnrelatedSSPTPassages.InstanceWithAlt inst = JSONUtil.fromJSON(lines(file("alt/0.jsonl.gz").getPath()).get(0),
				UnrelatedSSPTPassages.InstanceWithAlt.class);
		assertEquals("i2", inst.id);
		assertEquals("2", inst.altPassageDocId);
		assertTrue(inst.altPassage.contains("The river Thames flows"));
	}

	@Test
	public void multipleUnrelatedPassagesWritesOriginalsAndAlternatives() throws Exception {
		write(file("inst/a.jsonl"), INSTANCES);
		String idx = corpus();
		// The same two instances and index are used here; the first line of each output is i2.
		MultipleUnrelatedPassages.main(new String[] { "-instances", file("inst").getPath(), "-corpus", idx, "-regOut",
				file("reg").getPath(), "-altOut", file("alt").getPath(), "-splitCount", "1" });
		Instance reg = JSONUtil.fromJSON(lines(file("reg/0.jsonl.gz").getPath()).get(0), Instance.class);
		Instance alt = JSONUtil.fromJSON(lines(file("alt/0.jsonl.gz").getPath()).get(0), Instance.class);
		// The regular output keeps i2's own passage. The alternative comes from document 2, with
		// score -1 and the query's blank offsets unchanged.
		assertEquals("The Thames is a river.", reg.passage);
		assertEquals("2", alt.passageDocId);
		assertEquals(-1, alt.score, 0);
		assertEquals(new Span(26, 32), alt.blank);
	}

	@Test
	public void simpleSSPTSplitsThePassageAtTheAnswer() throws Exception {
		// i3 has no answerText, and its blanked word "Rome" does not occur in its passage
		// "Paris.". Only i2 is expected in the output.
		write(file("in/a.jsonl"), INSTANCES[1],
				"{\"id\":\"i3\",\"query\":\"Rome is old.\",\"blank\":{\"start\":0,\"end\":4},\"passage\":\"Paris.\"}");
		SimpleSSPT.main(new String[] { "-in", file("in").getPath(), "-out", file("out").getPath() });
		List<String> out = lines(file("out/0.jsonl.gz").getPath());
		// "The Thames is a river." is cut around the answer into "The" and "is a river.", with no
		// spaces kept at the cut. The query's blank becomes "[BLANK]".
		assertEquals(Arrays.asList("{\"id\":\"i2\",\"query\":\"London lies on the famous [BLANK] in England.\","
				+ "\"passage_part1\":\"The\",\"passage_part2\":\"is a river.\",\"passage_answer\":\"Thames\"}"), out);
	}

	@Test
	public void squadFormatWritesFullBatchesForBothPassages() throws Exception {
		// Drops i2's closing brace to append altPassage fields. Three copies then exercise the
		// batching.
		String alt = INSTANCES[1].substring(0, INSTANCES[1].length() - 1)
				+ ",\"altPassage\":\"Near the Thames.\",\"altPassageDocId\":\"2\"}";
		write(file("in/a.jsonl"), alt, alt, alt);
		// With two instances per file, three instances give file 1 with two entries and file 2
		// with one, under both passage and altPassage.
		SQuADFormat.main(new String[] { "-in", file("in").getPath(), "-out", file("out").getPath(), "-instancesPerFile",
				"2", "-version", "v2.0" });
		SQuADFormat pas = JSONUtil.fromJSON(FileUtil.readFileAsString(file("out/passage/1.json.gz")), SQuADFormat.class);
		String altJson = FileUtil.readFileAsString(file("out/altPassage/1.json.gz"));
		assertEquals(2, pas.data.length);
		// "Thames" starts at 4 in "The Thames is a river." and at 9 in "Near the Thames.".
		assertEquals(4, pas.data[0].paragraphs[0].qas[0].answers[0].answer_start);
		assertTrue(altJson.contains("\"answer_start\":9,\"text\":\"Thames\""));
		assertTrue(altJson.contains("\"is_impossible\":false"));
		assertEquals(1, JSONUtil.fromJSON(FileUtil.readFileAsString(file("out/passage/2.json.gz")), SQuADFormat.class).data.length);
	}

	@Test
	public void tablePretrainBlanksACellValueInARetrievedPassage() throws Exception {
		// The one-row table's values "Bob Smith" and "Paris" both occur in p1 and in neither place
		// in p2.
		String idx = index(file("idx"), "p1", "Bob Smith, aged 30, works in Paris as a baker.", "p2",
				"The bakery opened in Lyon.");
		TablePretrain.Options opts = new TablePretrain.Options();
		opts.in = write(file("t.jsonl"), "{\"table_id\":\"t1\",\"header\":[\"Name\",\"City\"],\"rows\":[[\"Bob Smith\",\"Paris\"]]}");
		opts.out = file("out").getPath();
		opts.indexDir = idx;
		opts.minBM25 = 0;
		new TablePretrain(opts).generatePretraining();
		TablePretrain.Instance inst = JSONUtil.fromJSON(lines(file("out/0.jsonl.gz").getPath()).get(0),
				TablePretrain.Instance.class);
		// The id is the table id followed by row index 0. The row is its header: value pairs
		// joined by " | ".
		assertEquals("t1:0", inst.id);
		assertEquals("Name: Bob Smith | City: Paris", inst.row);
		assertTrue(inst.hasAnswer);
		// Either cell may be the one blanked, so both outcomes pass. The message shows the actual
		// text when neither does.
		assertTrue(inst.queryWithBlank, inst.queryWithBlank.equals("[BLANK], aged 30, works in Paris as a baker.")
				|| inst.queryWithBlank.equals("Bob Smith, aged 30, works in [BLANK] as a baker."));
		// In "the 30 cats", the number is the part expected to be blanked.
		assertTrue(new TablePretrain(opts).randomEntityBlank("the 30 cats").equals("the [BLANK] cats"));
	}
}
