/*
 * Runs each retrieval program through its main on tiny inputs written to a temporary folder. The
 * programs cover SQuAD, TriviaQA and HotpotQA conversion, evidence segmentation into passages,
 * BM25 retrieval against small indexes from TestFiles.index, recall evaluation, and several
 * training-data generators. Most tests write inputs, call main with command-line options, capture
 * printed summaries with stdout, and check the JSON lines read back with lines. SQUAD and PASSAGES
 * are the shared fixtures, and each test gets its own folder from the rule.
 */
package com.ibm.research.ai.pretraining.retrieval;

import static com.ibm.research.ai.pretraining.retrieval.TestFiles.index;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.lines;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.research.ai.pretraining.retrieval.explore.AnseriniBaselineSQuAD;
import com.ibm.research.ai.pretraining.retrieval.explore.SQuADAnswerBearing;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The retrieval programs, each run through its main on tiny data. */
public class RetrievalJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Four questions. q1's answer Paris is in passage 0. q2 has two answers, "The Thames!" and
	 * "the thames". q3's answer Shakespeare is in no passage. q4 is impossible, with empty answers
	 * and only a plausible answer.
	 */
	static final String SQUAD = "{\"version\":\"v2.0\",\"data\":[{\"title\":\"T\",\"paragraphs\":[{\"context\":\"c\",\"qas\":["
			+ "{\"id\":\"q1\",\"question\":\"What is the capital of France?\",\"answers\":[{\"text\":\"Paris\",\"answer_start\":0}],\"is_impossible\":false},"
			+ "{\"id\":\"q2\",\"question\":\"Which river flows through London?\",\"answers\":[{\"text\":\"The Thames!\",\"answer_start\":0},{\"text\":\"the thames\",\"answer_start\":0}]},"
			+ "{\"id\":\"q3\",\"question\":\"Who wrote Hamlet?\",\"answers\":[{\"text\":\"Shakespeare\",\"answer_start\":0}]},"
			+ "{\"id\":\"q4\",\"question\":\"What is unknowable?\",\"answers\":[],\"plausible_answers\":[{\"text\":\"x\",\"answer_start\":0}],\"is_impossible\":true}]}]}]}";

	/**
	 * Alternating id and text pairs, the form TestFiles.index takes. Passage 3 mentions the Seine
	 * but no city name.
	 */
	static final String[] PASSAGES = { "0", "Paris is the capital and largest city of France.", "1",
			"Berlin is the capital of Germany.", "2", "London is the capital of England. The river Thames flows through London.",
			"3", "It lies on the Seine river in the north of the country." };

	File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	static QueryDoc query(String line) {
		return JSONUtil.fromJSON(line, QueryDoc.class);
	}

	@Test
	public void squadToJsonlNumbersQueriesAcrossFilesAndNormalizesAnswers() throws Exception {
		String in = write(file("a.json"), SQUAD);
		// Two inputs and two outputs, paired by position in the comma lists. The same file twice
		// gives four queries per output, and the second output starts at id 4, so numbering
		// continues across files.
		SQuAD2jsonl.main(new String[] { "-in", in + "," + in, "-out", file("a.jsonl.gz") + "," + file("b.jsonl") });
		List<String> a = lines(file("a.jsonl.gz").getPath()), b = lines(file("b.jsonl").getPath());
		assertEquals(4, a.size());
		assertEquals("4", query(b.get(0)).id);
		// q2's two answers both become "the thames", and only one copy is kept.
		assertArrayEquals(new String[] { "the thames" }, query(a.get(1)).answers);
		// The impossible q4 keeps an empty answers array.
		assertEquals(0, query(a.get(3)).answers.length);
	}

	@Test
	public void triviaQAToJsonlAndSplit() throws Exception {
		// The JSON is written line by line with its indentation, which the -split run reproduces
		// at the start of its part file.
		String in = write(file("tq.json"), "{", "    \"Data\": [", "        {",
				"            \"Answer\": {\"NormalizedAliases\": [\"paris\", \"city of light\"]},",
				"            \"EntityPages\": [{\"Filename\": \"Paris.txt\"}], \"QuestionId\": \"tc_1\",",
				"            \"Question\": \"Capital of France?\", \"SearchResults\": [{\"Filename\": \"w1.txt\"}]", "        },",
				"        {\"QuestionId\": \"tc_2\", \"Question\": \"No answer?\"}", "    ]", "}");
		TriviaQA2jsonl.main(new String[] { "-in", in, "-out", file("q.jsonl.gz").getPath() });
		List<String> qs = lines(file("q.jsonl.gz").getPath());
		QueryDoc q = query(qs.get(0));
		assertEquals("tc_1", q.id);
		// Entity pages get the prefix "wikipedia/" and search results "web/", in that order. tc_2
		// has no Answer, so its answers stay null.
		assertArrayEquals(new String[] { "wikipedia/Paris.txt", "web/w1.txt" }, q.pids);
		assertNull(query(qs.get(1)).answers);
		TriviaQA2jsonl.main(new String[] { "-split", in });
		// The split of tq.json lands in a folder named tqDir beside the input.
		String part = FileUtil.readFileAsString(file("tqDir/part0.json.gz"));
		assertTrue(part.startsWith("{\"Data\": [\n        {"));
	}

	@Test
	public void triviaQACorpusSegmentsEvidenceIntoPassages() throws Exception {
		// Paris.txt has three paragraphs. The last two, 45 and 5 characters, join with their blank
		// line into 52 characters, within the target of 60. The first paragraph, 52 characters,
		// stays alone. w1.txt adds one passage, for three in all.
		write(file("ev/wikipedia/Paris.txt"), "Paris is the capital of France and its largest city.", "",
				"The city is called the city of light by many.", "", "Tiny.");
		write(file("ev/web/w1.txt"), "The Thames runs through London.");
		TriviaQACorpus.main(new String[] { "-in", file("ev").getPath(), "-out", file("out").getPath(),
				"-targetPassageLength", "60", "-minPassageLength", "10" });
		List<String> docs = lines(file("out/0.jsonl").getPath());
		assertEquals(3, docs.size());
		HotpotQACorpus.AnseriniDoc d = JSONUtil.fromJSON(docs.get(2), HotpotQACorpus.AnseriniDoc.class);
		assertEquals("wikipedia/Paris.txt:1", d.id);
		assertEquals("The city is called the city of light by many.\n\nTiny.", d.contents);
	}

	@Test
	public void triviaQAKeyDocumentsTakesTheTopRetrievedOfEachQuery() throws Exception {
		String in = write(file("q.jsonl"), "{\"id\":\"a\",\"retrieved_pids\":[\"p1\",\"p2\",\"p3\"]}",
				"{\"id\":\"b\",\"retrieved_pids\":[\"p2\",\"p4\"]}");
		TriviaQAKeyDocuments.main(new String[] { "-in", in, "-out", file("ids.txt").getPath(), "-limit", "1" });
		// With limit 1, each query contributes its first retrieved id, p1 and p2. The set
		// comparison ignores order.
		assertEquals(new HashSet<>(Arrays.asList("p1", "p2")), new HashSet<>(lines(file("ids.txt").getPath())));
	}

	@Test
	public void hotpotQARetrievalMarksAnswerBearingPassages() throws Exception {
		// h1 draws on P and R. Only P's "Paris is big." should bear the answer, while R's
		// "Parisian" must not count. h2 is a yes/no question and is skipped. The corpus has P but
		// not R, which gives the count of 1 in the question set but not the corpus.
		String in = write(file("h.json"), "[{\"_id\":\"h1\",\"question\":\"Where?\",\"answer\":\"Paris\",\"context\":"
				+ "[[\"P\",[\"Paris is big.\",\"It is old.\"]],[\"R\",[\"Rome, not Parisian.\"]]]},"
				+ "{\"_id\":\"h2\",\"question\":\"Is it?\",\"answer\":\"yes\",\"context\":[]}]");
		String corpus = write(file("c.jsonl"), "{\"id\":\"P\",\"contents\":\"x\"}", "{\"id\":\"Z\",\"contents\":\"y\"}");
		String out = stdout(() -> HotpotQARetrieval.main(
				new String[] { "-in", in, "-out", file("r.jsonl").getPath(), "-corpus", corpus }));
		assertTrue(out.contains("Skipped 1 yes/no questions. 1 normal questions with 1 having"));
		assertTrue(out.contains("In question set but not corpus = 1"));
		RetrievalResult r = JSONUtil.fromJSON(lines(file("r.jsonl").getPath()).get(0), RetrievalResult.class);
		assertTrue(r.passages[0].answer_bearing);
		assertTrue(!r.passages[1].answer_bearing);
	}

	@Test
	public void squadAnswerBearingWritesPassagesAnswerKeyAndRecall() throws Exception {
		write(file("sq/train-v2.json"), SQUAD);
		// The accented "café" must come out as "cafe". The two paragraphs become two passages at a
		// target length of 20.
		write(file("docs/d.jsonl"),
				"{\"id\":\"d1\",\"text\":\"Paris is a caf\\u00e9 city.\\n\\nIt lies on the Seine, not the Thames.\"}");
		String out = stdout(() -> SQuADAnswerBearing.main(new String[] { "-corpus", file("docs").getPath(), "-out",
				file("out").getPath(), "-squadDataDir", file("sq").getPath(), "-targetPassageLength", "20",
				"-makeAnswerKey", "true" }));
		assertTrue(out.contains("Made 2 passages"));
		// Paris and the Thames occur in the corpus but Shakespeare does not, so q3 is the one out
		// of three answerable questions out of recall. The impossible q4 is not counted.
		assertTrue(out.contains("1 out-of-recall out of 3"));
		assertEquals(Arrays.asList("q3\tshakespeare"), lines(file("out/outOfRecall.tsv").getPath()));
		// Each in-recall line pairs a question id with the count 1; the set comparison ignores
		// order.
		assertEquals(new HashSet<>(Arrays.asList("q1\t1", "q2\t1")), new HashSet<>(lines(file("out/inRecall.tsv").getPath())));
		List<String> passages = lines(file("out/passages/0.jsonl").getPath());
		assertEquals(2, passages.size());
		assertTrue(passages.toString().contains("Paris is a cafe city."));
		assertEquals(2, lines(file("out/answerKey.jsonl.gz").getPath()).size());
	}

	@Test
	public void dataPrepRunsRecallBM25SubsetAndQuerySubset() throws Exception {
		File split = file("split");
		SQuAD2jsonl.main(new String[] { "-in", write(file("sq.json"), SQUAD), "-out",
				new File(split, "queries.jsonl.gz").getPath() });
		// Turns the PASSAGES pairs into JSON documents, so the passage files and the index hold
		// the same texts.
		String[] docs = new String[PASSAGES.length / 2];
		for (int i = 0; i < docs.length; i++)
			docs[i] = "{\"id\":\"" + PASSAGES[2 * i] + "\",\"contents\":\"" + PASSAGES[2 * i + 1] + "\"}";
		String passages = write(file("passages/0.jsonl"), docs);
		String idx = index(file("idx"), PASSAGES);
		String out = stdout(() -> DataPrep.main(new String[] { "-dataSplitDirectories", split.getPath(), "-index", idx,
				"-passages", file("passages").getPath(), "-baseDir", file("base").getPath(), "-atK", "1,2,10",
				"-topKBM25", "1" }));
		assertTrue(passages, out.contains("Answer bearing at k = 1: 1.0"));
		// the query has fewer hits than 10, and still counts at 10
		assertTrue(out.contains("Answer bearing at k = 10: 1.0"));
		// "the thames" is not in any passage, and "Hamlet" leaves no query terms
		assertEquals(Arrays.asList("1\tthe thames", "2\tshakespeare"), lines(file("base/recall/outOfRecall.tsv").getPath()));
		// Here the query ids are SQuAD2jsonl's numbers, 0 to 3. So q2 is 1 and q3 is 2, and
		// answers are written lowercased.
		assertEquals(Arrays.asList("paris\t1"), lines(file("base/recall/inRecall.tsv").getPath()));
		QueryDoc q0 = null;
		for (String line : lines(new File(split, "queries_bm25.jsonl.gz").getPath()))
			if (query(line).id.equals("0"))
				q0 = query(line);
		// Query 0 ("What is the capital of France?") ranks passage 0 first with topKBM25 1.
		assertEquals("0", q0.bm25pids[0]);
		assertEquals(2, lines(file("base/passageSubset/0.jsonl").getPath()).size());
		List<String> recallQueries = lines(new File(split, "recall_queries_bm25.jsonl.gz").getPath());
		// The recall query file keeps only ids 0 and 3 out of the four queries.
		assertEquals(2, recallQueries.size());
		for (String line : recallQueries)
			assertTrue(query(line).id.equals("0") || query(line).id.equals("3"));
	}

	@Test
	public void addBM25ResultsRanksPassagesAndScoresGroundTruth() throws Exception {
		// Passage ids take the form document:number. The relevant document d1 therefore covers
		// both d1:0 and d1:1, and listing d1 twice does not double them.
		String idx = index(file("idx"), "d1:0", "Paris is the capital of France.", "d1:1", "France makes wine.", "d2:0",
				"London is the capital of England.");
		String in = write(file("q.jsonl"),
				"{\"id\":\"a\",\"contents\":\"capital of France\",\"relevant_docids\":[\"d1\",\"d1\"]}");
		AddBM25Results.main(new String[] { "-in", in, "-out", file("o.jsonl").getPath(), "-indexDir", idx, "-k", "2",
				"-addGroundTruthScores", "true" });
		QueryDoc q = query(lines(file("o.jsonl").getPath()).get(0));
		assertArrayEquals(new String[] { "d1:0", "d1:1" }, q.retrieved_pids);
		assertTrue(q.retrieved_scores[0] > q.retrieved_scores[1]);
		assertArrayEquals(new String[] { "d1:0", "d1:1" }, q.relevant_pids);
		// A relevant passage that was also retrieved gets the same score, within 1e-5.
		assertEquals(q.retrieved_scores[0], q.relevant_scores[0], 1e-5);
	}

	@Test
	public void addBM25ResultsReadsAnAnseriniIndex() throws Exception {
		// written by Anserini 0.9.4's IndexCollection (Lucene 8.0 codec, README) from the first two PASSAGES
		String idx = new File(getClass().getResource("anserini-index").toURI()).getPath();
		AddBM25Results.main(new String[] { "-in", write(file("q.jsonl"), "{\"id\":\"a\",\"contents\":\"capital of France\"}"),
				"-out", file("o.jsonl").getPath(), "-indexDir", idx });
		assertArrayEquals(new String[] { "0", "1" }, query(lines(file("o.jsonl").getPath()).get(0)).retrieved_pids);
	}

	@Test
	public void addBM25ResultsKeepsAQueryWithoutTokens() throws Exception {
		// A query of a single space has no tokens, yet it is still written, with an empty
		// retrieved list.
		AddBM25Results.main(new String[] { "-in", write(file("q.jsonl"), "{\"id\":\"e\",\"contents\":\" \"}"),
				"-out", file("o.jsonl").getPath(), "-indexDir", index(file("idx"), PASSAGES) });
		assertEquals(0, query(lines(file("o.jsonl").getPath()).get(0)).retrieved_pids.length);
	}

	@Test
	public void evaluateSearchResultsReportsRecall() throws Exception {
		String idx = index(file("idx"), PASSAGES);
		// a finds Paris in passage 0 at rank 3, with "9" not in the index. b's Rome is in no
		// passage. c's answer "yes" is skipped, so recall is over two queries: 1 of 2, and 50% at
		// 3.
		String q = write(file("q.jsonl"), "{\"id\":\"a\",\"answers\":[\"Paris\"],\"retrieved_pids\":[\"1\",\"9\",\"0\"]}",
				"{\"id\":\"b\",\"answers\":[\"Rome\"],\"retrieved_pids\":[\"1\"]}",
				"{\"id\":\"c\",\"answers\":[\"yes\"],\"retrieved_pids\":[\"1\"]}");
		String out = stdout(() -> EvaluateSearchResults.main(new String[] { "-queries", q, "-indexDir", idx }));
		assertTrue(out.contains("In recall 1 out of 2: 0.5"));
		assertTrue(out.contains("Recall@3: 50.0000"));
		assertTrue(out.contains("Skipped 1"));
	}

	@Test
	public void evaluateSearchResultsCountsAMissingDocumentAtItsCutoff() throws Exception {
		// The duplicate "1" and the missing "9" still take ranks, which puts passage 0 at rank 4.
		// So it counts at 5 but not at 3.
		String q = write(file("q.jsonl"), "{\"id\":\"a\",\"answers\":[\"Paris\"],\"retrieved_pids\":[\"1\",\"1\",\"9\",\"0\"]}");
		String out = stdout(() -> EvaluateSearchResults.main(new String[] { "-queries", q, "-indexDir", index(file("idx"), PASSAGES) }));
		assertTrue(out, out.contains("Recall@3: 0.0000") && out.contains("Recall@5: 100.0000"));
	}

	@Test
	public void outOfRecallShowsTopPassagesPerAnswer() throws Exception {
		String idx = index(file("idx"), PASSAGES);
		// One tab-separated line holds the question id and then its answers, Seine and Thames.
		String tsv = write(file("a.tsv"), "q7\tSeine\tThames");
		InputStream in = System.in;
		// Supplies two empty lines for the program's reads from standard input, one per answer.
		System.setIn(new ByteArrayInputStream("\n\n".getBytes()));
		try {
			String out = stdout(() -> OutOfRecall.main(new String[] { "-answerFile", tsv, "-indexDir", idx, "-atK", "1" }));
			assertTrue(out.contains(">>> q7"));
			assertTrue(out.contains("Seine\n*****") && out.contains("It lies on the Seine river"));
			assertTrue(out.contains("The river Thames flows"));
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void sprTrainingDataJoinsQueryAndPassages() throws Exception {
		String idx = index(file("idx"), PASSAGES);
		// s2's words match no passage, so it is the skipped instance. In s1, the query's "[SEP]"
		// becomes "*" and the top passage follows a new "[SEP]".
		String in = write(file("i.jsonl"), "{\"id\":\"s1\",\"query\":\"capital [SEP] France\",\"label\":1}",
				"{\"id\":\"s2\",\"query\":\"zebra [SEP] giraffe\",\"label\":0}");
		String out = stdout(() -> SPRTrainingData.main(new String[] { "-passageIndex", idx, "-inputInstances", in,
				"-outputInstances", file("o.jsonl").getPath(), "-setSize", "2" }));
		assertTrue(out.contains("Skipped 1 instances"));
		SPRTrainingData.Instance inst = JSONUtil.fromJSON(lines(file("o.jsonl").getPath()).get(0),
				SPRTrainingData.Instance.class);
		assertEquals("capital * France [SEP] Paris is the capital and largest city of France.", inst.texts[0]);
		// setSize 2 gives two texts per written instance.
		assertEquals(2, inst.texts.length);
	}

	@Test
	public void termWeightingSplitsTextFieldsIntoTokensAndFillers() throws Exception {
		String idx = index(file("idx"), PASSAGES);
		// Only the fields named in -txtFields change; id and n are copied as they are. The nested
		// folder sub is mirrored under out.
		write(file("in/sub/x.jsonl"), "{\"id\":\"a\",\"title\":\"The cats, and dogs!\",\"n\":3}");
		TermWeighting.main(new String[] { "-indexDir", idx, "-inDir", file("in").getPath(), "-outDir",
				file("out").getPath(), "-txtFields", "title" });
		// T marks a token and F the filler text around it. "The" and "and" end up in filler along
		// with the punctuation and spaces.
		assertEquals("{\"id\":\"a\",\"title\":[\"FThe\",\"Tcats\",\"F, and\",\"Tdogs\",\"F!\"],\"n\":3}",
				lines(file("out/sub/x.jsonl").getPath()).get(0));
	}

	@Test
	public void facetGenerationScoresFacetsOfRelevantResults() throws Exception {
		String idx = index(file("idx"), "p1:0", "Solar panels convert sunlight into electricity using photovoltaic cells.",
				"p1:1", "Photovoltaic efficiency depends on silicon quality.", "p2:0",
				"Wind turbines convert wind energy into electricity.", "p3:0",
				"Battery storage keeps electricity from solar panels for use at night.", "p4:0",
				"Dams convert water flow into electricity in mountain regions.", "p5:0",
				"Electricity prices fall when solar and wind supply is high.");
		// The query text has two parts separated by a blank line, and only p4 is relevant.
		String in = write(file("q.jsonl"),
				"{\"id\":\"q1\",\"contents\":\"electricity\\n\\nhow do dams make it\",\"relevant_docids\":[\"p4\"]}");
		String out = stdout(() -> FacetGeneration.main(new String[] { "-in", in, "-indexDir", idx, "-k", "6",
				"-numFacets", "2", "-numFacetCandidates", "10" }));
		assertTrue(out.contains("*dam / Dams"));
		// p4 comes second; the body facet "dam" would raise it by one rank
		assertTrue(out.contains("maxRelevantBoost: 1.3118"));
		assertTrue(out, out.contains("scores original MRR 0.5 simulator MRR 0.5 oracle MRR 0.5"));
	}

	@Test
	public void slotEntityFrequencyCountsVariantMatches() throws Exception {
		String idx = index(file("idx"), PASSAGES);
		// Each line is a slot value followed by its variants. Capital occurs in passages 0, 1 and
		// 2, giving 3. London occurs twice but only in passage 2, giving 1. Seine has no variant
		// column and gets -1, though passage 3 contains it.
		String in = write(file("slots.tsv"), "France\tfrance\tFRANCE ", "London\tlondon\tLondon town",
				"Capital\tcapital", "Paris\tP\u00e0ris", "Seine");
		SlotEntityFrequency.main(new String[] { "-instances", in, "-indexDir", idx, "-out", file("o.tsv").getPath() });
		assertEquals(Arrays.asList("France\t1", "London\t1", "Capital\t3", "Paris\t1", "Seine\t-1"), lines(file("o.tsv").getPath()));
	}

	@Test
	public void anseriniBaselineSQuADMeasuresAnswerBearingResults() throws Exception {
		String idx = index(file("idx"), PASSAGES);
		String squad = write(file("sq.json"), SQUAD);
		String out = stdout(() -> AnseriniBaselineSQuAD.main(new String[] { "-squadFile", squad, "-indexDir", idx,
				"-atK", "1,2,10", "-queryJsonl", file("q.jsonl").getPath(), "-qnumAdd", "1" }));
		// only q1 finds its answer: no passage says "the thames" and "Hamlet" is in none; q1 has fewer hits than 10
		assertTrue(out.contains("Answer bearing at k = 1: 0.3333"));
		assertTrue(out.contains("Answer bearing at k = 10: 0.3333"));
		List<String> qs = lines(file("q.jsonl").getPath());
		// qnumAdd 1 leaves every written query id odd, as the loop checks for all four queries.
		assertEquals(4, qs.size());
		for (String line : qs)
			assertEquals(1, Integer.parseInt(query(line).id) % 2);
	}

	@Test
	public void nextSentenceWritesBlocksOfPassages() throws Exception {
		// d1's first paragraph has three sentences, then "Short." after a blank line; d2 is one
		// sentence. minLength is 20 and targetLength 40.
		String docs = write(file("docs/d.jsonl"), "{\"id\":\"d1\",\"text\":\"The first sentence is here and long enough. "
				+ "The second sentence follows it closely. A third sentence ends it.\\n\\nShort.\"}",
				"{\"id\":\"d2\",\"text\":\"Only one passage here in this whole document.\"}");
		NextSentenceDML.main(new String[] { "-corpus", file("docs").getPath(), "-out", file("out").getPath(),
				"-minLength", "20", "-targetLength", "40" });
		// Expected: d1's first sentence alone, then the next two together, then an empty line
		// closing d1's block. "Short." and all of d2 add no line.
		assertEquals(Arrays.asList("The first sentence is here and long enough.",
				"The second sentence follows it closely. A third sentence ends it.", ""),
				lines(file("out/0.txt.gz").getPath()));
		assertTrue(docs.endsWith("d.jsonl"));
	}
}
