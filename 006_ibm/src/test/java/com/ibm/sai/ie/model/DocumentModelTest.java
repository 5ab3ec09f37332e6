/*
 * Exercises the document model and the tools built on it. A helper runs paragraph, sentence and
 * token annotators through a Pipeline. The tests then check span-ordered annotation lookup with
 * subclasses, JSON and gzipped-JSON round trips, and overlap removal. They also cover flexible
 * term matching, segment alignment, precision/recall scoring, agreement between workers, and text
 * normalizers. The last test shows that a wrapping annotator calls initialize only once across
 * repeated process calls.
 */
package com.ibm.sai.ie.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.eval.AgreementEntityTag;
import com.ibm.sai.ie.model.types.DocumentSource;
import com.ibm.sai.ie.model.types.Entity;
import com.ibm.sai.ie.model.types.EntityWithId;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.model.types.Relation;
import com.ibm.sai.ie.model.types.Sentence;
import com.ibm.sai.ie.model.types.TermAnnotation;
import com.ibm.sai.ie.model.types.Token;
import com.ibm.sai.ie.parse.OpenNLPSentence;
import com.ibm.sai.ie.parse.RegexParagraph;
import com.ibm.sai.ie.parse.RegexTokenize;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** The document model, its JSON form and the annotators and evaluations over it. */
public class DocumentModelTest {
	static Document tokenized(String text) {
		Document doc = new Document("d", text);
		// Sentences are found inside paragraphs and tokens inside sentences, so the annotators run
		// in this order.
		new Pipeline(new RegexParagraph(), new OpenNLPSentence(), new RegexTokenize()).process(doc);
		return doc;
	}

	@Test
	public void annotationsComeInSpanOrderWithSubclassesAndWithinSpans() {
		// The blank line starts a new paragraph, and "Dr." must not end a sentence, giving exactly
		// three sentences.
		Document doc = tokenized("Dr. Smith went home. He slept.\n\nNew day.");
		assertEquals(Arrays.asList("Dr. Smith went home.", "He slept.", "New day."),
				Arrays.asList(doc.toStringArray(doc.getAnnotations(Sentence.class))));
		Sentence second = doc.getAnnotations(Sentence.class).get(1);
		assertEquals(Arrays.asList("He", "slept", "."),
				Arrays.asList(doc.toStringArray(doc.getAnnotations(Token.class, second))));
		doc.addAnnotation(new EntityWithId("x", 4, 9, "PER", "smith"));
		// The EntityWithId starting at 4 is added first, but asking for Entity returns both it and
		// the Entity at 0. The one at 0 comes first, so lookups include subclasses and are sorted
		// by start, not insertion order.
		doc.addAnnotation(new Entity("x", 0, 9, "PER"));
		assertEquals(2, doc.getAnnotations(Entity.class).size());
		assertEquals(0, doc.getAnnotations(Entity.class).get(0).start);
		assertEquals(1, doc.getAnnotations(EntityWithId.class).size());
		// Removing by the superclass must also remove the EntityWithId.
		doc.removeAnnotations(Entity.class);
		assertTrue(!doc.hasAnnotations(EntityWithId.class));
	}

	@Test
	public void documentsRoundTripThroughJsonAndCompressedJson() {
		Document doc = tokenized("Paris is big.");
		// The part-of-speech field is set only on the first token, so the round trip checks that a
		// per-token field survives serialization.
		doc.getAnnotations(Token.class).get(0).pos = "NNP";
		doc.setDocumentStructure(new DocumentSource("file.txt"));
		for (String json : new String[] { JSONUtil.toJSON(doc), JSONUtil.toJSONgzb64(doc) }) {
			Document back = DocumentSerialize.fromString(json);
			assertEquals("Paris is big.", back.text);
			assertEquals("NNP", back.getAnnotations(Token.class).get(0).pos);
			assertEquals(1, back.getAnnotations(Sentence.class).size());
			assertEquals("file.txt", back.getDocumentStructure(DocumentSource.class).source);
		}
		// An unknown key such as "extra" must be tolerated. With no source structure stored, the
		// lookup gives null.
		Document plain = DocumentSerialize.fromString("{\"id\":\"d1\",\"text\":\"x\",\"extra\":1}");
		assertEquals("d1", plain.id);
		assertNull(plain.getDocumentStructure(DocumentSource.class));
	}

	@Test
	public void removeOverlappingPrefersTypesInOrderThenLength() {
		Document doc = new Document("New York City is big");
		EntityWithId id = new EntityWithId("g", 0, 8, "LOC", "nyc");
		doc.addAnnotation(id);
		doc.addAnnotation(new Entity("n", 0, 13, "LOC"));
		doc.addAnnotation(new TermAnnotation("t", 4, 13));
		doc.addAnnotation(new TermAnnotation("t", 14, 20));
		// Starting spans are EntityWithId 0-8, Entity 0-13, TermAnnotation 4-13 and TermAnnotation
		// 14-20. Only 0-8 and 14-20 may remain, so the shorter EntityWithId beats the longer
		// Entity that overlaps it. The identity check confirms the very same object is kept.
		RemoveOverlapping ro = new RemoveOverlapping();
		ro.initialize(new Properties());
		ro.process(doc);
		assertEquals(Arrays.asList(new Span(0, 8), new Span(14, 20)),
				Arrays.asList(new Span(doc.getAnnotations(Annotation.class).get(0)), new Span(doc.getAnnotations(Annotation.class).get(1))));
		assertTrue(doc.getAnnotations(Annotation.class).get(0) == id);
	}

	@Test
	public void flexibleTermFindMatchesAcrossCaseAndGaps() {
		// The double space and the word "robbers" inside the second occurrence show that matching
		// ignores case and allows extra whitespace and inserted tokens.
		Document doc = new Document("The Bank  of America, N.A. is here. Bank robbers of America fled.");
		new Pipeline(new OpenNLPSentence(), new RegexTokenize()).process(doc);
		FlexibleTermFind ftf = new FlexibleTermFind(new RegexTokenize());
		List<Span> spans = ftf.match(doc, "bank of america");
		assertEquals("Bank  of America", doc.coveredText(spans.get(0)));
		assertEquals(2, spans.size());
		assertEquals("Bank robbers of America", doc.coveredText(spans.get(1)));
		// Two back-to-back occurrences must give two separate spans, 0-15 and 16-31, not one
		// merged span. Only tokens are needed here, with no sentence annotations.
		Document twice = new Document("Bank of America Bank of America");
		new RegexTokenize().process(twice);
		assertEquals(Arrays.asList(new Span(0, 15), new Span(16, 31)), ftf.match(twice, "bank of america"));
	}

	@Test
	public void segmentAlignerFindsCoveringAndClosestSegments() {
		// Segments cover 0-5, 6-10 and 11-20, and the results are segment index ranges with
		// exclusive ends. Span 2-8 touches segments 0 and 1, giving 0-2. Span 5-10 overlaps only
		// segment 1, giving 1-2.
		List<Span> segs = Arrays.asList(new Span(0, 5), new Span(6, 10), new Span(11, 20));
		SegmentAligner sa = new SegmentAligner(segs);
		assertEquals(new Span(0, 2), sa.spanOverSegmentsSuper(new Span(2, 8)));
		Span w = new Span(7, 12);
		// The span is changed in place. 7-12 touches segments 1 and 2, so it grows to their outer
		// bounds, 6-20.
		sa.alignAsSuperSpan(w);
		assertEquals(new Span(6, 20), w);
		assertEquals(new Span(1, 2), sa.spanOverSegmentsClosest(new Span(5, 10)));
	}

	@Test
	public void evaluationsCountMatchesAndMisses() {
		Document doc = new Document("a b c d e f");
		doc.addAnnotation(new Entity("gold", 0, 1, "X"));
		doc.addAnnotation(new Entity("gold", 2, 3, "X"));
		doc.addAnnotation(new Entity("sys", 0, 1, "X"));
		doc.addAnnotation(new Entity("sys", 4, 5, "X"));
		// These two argument entities are never added to the document, so the entity counts stay
		// at two gold and two system. Gold 0-1 and 2-3 against system 0-1 and 4-5 gives one
		// correct out of two each way, so precision and recall are both 0.5. Both relations share
		// the same arguments, so relation scores are 1.
		Entity a1 = new Entity("gold", 6, 7, "X"), a2 = new Entity("gold", 8, 9, "X");
		doc.addAnnotation(new Relation("gold", "r", a1, a2));
		doc.addAnnotation(new Relation("sys", "r", a1, a2));
		String pr = EvaluateAnnotations.entityEvaluate(Arrays.asList(doc), Entity.class, "gold", "sys").toString();
		assertTrue(pr, pr.contains("answered 2, correct 1, out of recall 1\nprecision 0.5000 recall 0.5000"));
		String rel = EvaluateAnnotations.relationEvaluate(Arrays.asList(doc), "r", "gold", "sys").toString();
		assertTrue(rel, rel.contains("precision 1.0000 recall 1.0000"));
	}

	@Test
	public void entityAgreementBetweenWorkers() {
		Document w1 = new Document("d1", "Ann met Bob"), w2 = new Document("d1", "Ann met Bob");
		w1.addAnnotation(new Entity(null, 0, 3, "PER"));
		w1.addAnnotation(new Entity(null, 8, 11, "PER"));
		w2.addAnnotation(new Entity(null, 0, 3, "PER"));
		AgreementEntityTag<String, String, String> aet = new AgreementEntityTag<>();
		// Worker w1 marks two people and w2 marks one of them, so precision is 1 and recall 0.5
		// one way. F is 2·1·0.5/1.5, about 0.667, and it is the same in both directions. The
		// TreeMap fixes the key order for the string comparison.
		Map<String, ?> f = aet.pairwiseFScore(AgreementMeasures.getEntityAgreement(
				Arrays.asList(Pair.of("w1", w1), Pair.of("w2", w2))));
		assertEquals("{w1={w2=0.6666666666666666}, w2={w1=0.6666666666666666}}", new java.util.TreeMap<>(f).toString());
	}

	@Test
	public void asciiApproximationAndNormalizers() {
		assertEquals("Cafe -- \"naive\" resume", AsciiApproximation.approximate("Caf\u00e9 \u2013\u2014 \u201cna\u00efve\u201d r\u00e9sum\u00e9"));
		// The normalizers apply in the listed order. Accents are removed, the text is lowercased,
		// the hyphen becomes a space and the double tab collapses, turning "Café-au\t\tLait" into
		// "cafe au lait".
		assertEquals("cafe au lait", TextNormalize.normalize("Caf\u00e9-au\t\tLait", TextNormalize.Normer.asciiApprox,
				TextNormalize.Normer.lowercase, TextNormalize.Normer.nonWordToSpace, TextNormalize.Normer.whitespaceToSingle));
	}

	@Test
	public void autoInitializingAnnotatorInitializesOnce() {
		// A one-element array lets the anonymous class increment a count captured from the
		// enclosing method.
		int[] inits = { 0 };
		Annotator counting = new Annotator() {
			private static final long serialVersionUID = 1L;

			public void initialize(Properties config) {
				inits[0]++;
			}

			public void process(Document doc) {
				doc.addAnnotation(new Paragraph(null, 0, 1));
			}
		};
		AutoInitializingAnnotator auto = new AutoInitializingAnnotator(counting, new Properties());
		Document doc = new Document("ab");
		// Each call still runs process, so two paragraphs are added, but initialize must have run
		// only once.
		auto.process(doc);
		auto.process(doc);
		assertEquals(1, inits[0]);
		assertEquals(2, doc.getAnnotations(Paragraph.class).size());
	}
}
