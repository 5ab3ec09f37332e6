/*
 * Runs the parse annotators on short texts and checks the spans they add. The annotators covered
 * are a gazetteer matcher, paragraph and sentence splitting, POS-pattern term candidates, a
 * label-file linker and hyphen splitting. The last test runs the chunking, list and named-entity
 * demos and searches their printed output.
 */
package com.ibm.sai.ie.parse;

import static com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.util.common.Pair;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.Pipeline;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.TermAnnotation;
import com.ibm.sai.ie.model.types.Token;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The annotators of com.ibm.sai.ie.parse. */
public class AnnotatorsTest {
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the text each annotation covers, in list order.
	 */
	static List<String> covered(Document doc, List<? extends com.ibm.sai.ie.model.Annotation> annos) {
		return Arrays.asList(doc.toStringArray(annos));
	}

	@Test
	public void gazetteerMatchesTokensIgnoringCaseAndKeepsTheGivenTerm() {
		RegexTokenize tok = new RegexTokenize();
		// The entries overlap on purpose. In the first run every match is kept, each with the
		// entry term as its id and the document's own casing as its text.
		GazetteerMatcher m = new GazetteerMatcher(GazetteerMatcher.buildSimpleEntries(tok,
				Arrays.asList(Pair.of("new york", "LOC"), Pair.of("york", "LOC"), Pair.of("new york city", "LOC")), true));
		m.initialize(new Properties());
		Document doc = new Document("I love New York City and york.");
		new Pipeline(tok, m).process(doc);
		List<String> ids = new ArrayList<>();
		for (EntityWithId e : doc.getAnnotations(EntityWithId.class))
			ids.add(e.id + "=" + e.coveredText(doc));
		assertEquals(Arrays.asList("new york=New York", "new york city=New York City", "york=York", "york=york"), ids);
		GazetteerMatcher.Options longest = new GazetteerMatcher.Options();
		longest.longestSpansOnly = true;
		// After rebuilding with the flag false and longest spans only, the single match left is
		// the lowercase york.
		m.resetEntries(longest.toProperties(), GazetteerMatcher.buildSimpleEntries(tok,
				Arrays.asList(Pair.of("new york", "LOC"), Pair.of("york", "LOC"), Pair.of("new york city", "LOC")), false));
		// This clears the first run's matches, so the second assert sees only the new ones.
		doc.removeAnnotations(Entity.class);
		m.process(doc);
		assertEquals(Arrays.asList("york"), covered(doc, doc.getAnnotations(EntityWithId.class)));
	}

	@Test
	public void paragraphsAndSentences() {
		// There are leading spaces and a blank line holding one space. Paragraphs come out trimmed
		// and split at that blank line.
		Document doc = new Document("  It rains today. We stay at home.\n \n\nThe end.\n");
		new Pipeline(new RegexParagraph(), new OpenNLPSentence()).process(doc);
		assertEquals(Arrays.asList("It rains today. We stay at home.", "The end."), covered(doc, doc.getAnnotations(Paragraph.class)));
		assertEquals(Arrays.asList("It rains today.", "We stay at home.", "The end."), covered(doc, doc.getAnnotations(Sentence.class)));
	}

	@Test
	public void termCandidatesFollowThePosPattern() {
		Document doc = new Document("The big dog of the house barked");
		new Pipeline(new OpenNLPSentence(), new RegexTokenize()).process(doc);
		// The tags are set by hand, so the result depends only on the pattern. Only big dog
		// qualifies; the house does not.
		String[] tags = { "DT", "JJ", "NN", "IN", "DT", "NN", "VBD" };
		List<Token> toks = doc.getAnnotations(Token.class);
		for (int i = 0; i < tags.length; i++)
			toks.get(i).pos = tags[i];
		TermCandidates tc = new TermCandidates();
		tc.initialize(new Properties());
		tc.process(doc);
		assertEquals(Arrays.asList("big dog"), covered(doc, doc.getAnnotations(TermAnnotation.class)));
	}

	@Test
	public void linkerFromLabelsLinksByNormalizedLabelAndPopularity() {
		File kb = tmp.getRoot();
		// Both ids carry the label New York. The mention NEW YORK goes to Q1, whose popularity is
		// 0.9 against 0.2. The spans are 0-8, 13-16 for nyc and 21-27 for Gotham without the "!".
		// The entity keeps its type LOC, while term mentions get a null type.
		write(new File(kb, "labels.tsv"), "Q1\tNew York\tNYC", "Q2\tNew York\tGotham");
		write(new File(kb, "popularity.tsv"), "Q1\t0.9", "Q2\t0.2");
		LinkerFromLabels linker = new LinkerFromLabels(kb);
		linker.initialize(new Properties());
		Document doc = new Document("NEW YORK and nyc and Gotham!");
		doc.addAnnotation(new Entity(null, 0, 8, "LOC"));
		doc.addAnnotation(new TermAnnotation(null, 13, 16));
		doc.addAnnotation(new TermAnnotation(null, 21, 27));
		linker.process(doc);
		List<String> ids = new ArrayList<>();
		for (EntityWithId e : doc.getAnnotations(EntityWithId.class))
			ids.add(e.id + ":" + e.type);
		assertEquals(Arrays.asList("Q1:LOC", "Q1:null", "Q2:null"), ids);
	}

	@Test
	public void hyphenSplitSplitsUnlessAPartIsListed() {
		Document doc = new Document("well-known re-entry stand-by x-ray");
		// One token is added per word; indexOf finds the right offset because no word repeats.
		for (String t : "well-known re-entry stand-by x-ray".split(" ")) {
			int s = doc.text.indexOf(t);
			doc.addAnnotation(new Token("t", s, s + t.length()));
		}
		HyphenSplitPostTokenize h = new HyphenSplitPostTokenize();
		h.initialize(new Properties());
		h.process(doc);
		assertEquals(Arrays.asList("well", "known", "re-entry", "stand-by", "x-ray"),
				covered(doc, doc.getAnnotations(Token.class)));
	}

	@Test
	public void clearNLPChunkingListsAndNamedEntityDemos() throws Exception {
		// stdout returns what the demo's main prints, and the asserts search it for substrings.
		String chunks = stdout(() -> PatternChunk.main(new String[0]));
		assertTrue(chunks, chunks.contains("[Chunk Orlando] will see [Chunk more job opportunities] from [Chunk Aldi]"));
		String lists = stdout(() -> SimpleNPListDetect.main(new String[0]));
		assertTrue(lists, lists.contains("[ListAnnotation [Chunk Microsoft], [Chunk Dell], [Chunk Domino's Pizza]"));
		// Tokens print as text::tag, and the block after ---- lists entity names indented by three
		// spaces.
		String entities = stdout(() -> NamedEntityDetect.main(new String[] { "go" }));
		assertTrue(entities, entities.contains("Petrobras::NNP"));
		assertTrue(entities, entities.contains("----\n   Brazilian\n   Petrobras\n   Halliburton\n"));
	}
}
