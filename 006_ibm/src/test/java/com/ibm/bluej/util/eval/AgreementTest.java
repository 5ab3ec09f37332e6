/*
 * Tests the Agreement and AgreementEntityTag statistics on small hand-made ratings whose expected
 * values can be worked out by hand. The ratings helper turns flat (instance, rater, category)
 * triples into the instance-to-rater-to-category maps these methods take. hit builds one rater's
 * set of typed spans for the entity tagging cases.
 */
package com.ibm.bluej.util.eval;

import static org.junit.Assert.assertEquals;

import com.ibm.bluej.util.common.MutableDouble;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.Span;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** Inter-rater agreement statistics. */
public class AgreementTest {
	/**
	 * Reads the arguments three at a time. A repeated instance and rater pair keeps the last
	 * category given.
	 */
	static Map<String, HashMap<String, String>> ratings(String... instRaterCat) {
		Map<String, HashMap<String, String>> m = new HashMap<>();
		for (int i = 0; i < instRaterCat.length; i += 3)
			m.computeIfAbsent(instRaterCat[i], k -> new HashMap<>()).put(instRaterCat[i + 1], instRaterCat[i + 2]);
		return m;
	}

	@Test
	public void fleissKappaAndItsVariants() {
		Map<String, HashMap<String, String>> r = ratings("i1", "a", "X", "i1", "b", "X", "i2", "a", "Y", "i2", "b", "X",
				"i3", "a", "Y", "i3", "b", "Y", "i4", "a", "X");
		// P = (1 + 0 + 1) / 3; categories X 3/6, Y 3/6 give Pe = 0.5
		assertEquals((2.0 / 3 - 0.5) / 0.5, Agreement.fleissKappa(r), 1e-9);
		// Only raters a and b exist. They agree on i1 and i3, disagree on i2, and i4 has a alone;
		// the first value of the pairwise map must be 1/3.
		assertEquals(1.0 / 3, Agreement.pairwiseFleissKappa(r).values().iterator().next(), 1e-9);
		Map<String, HashMap<String, MutableDouble>> conf = Agreement.confusionMatrix(r);
		// The expected counts of 1 match one X-X pair, from i1, and one X-Y pair, from i2.
		assertEquals(1.0, conf.get("X").get("X").value, 0);
		assertEquals(1.0, conf.get("X").get("Y").value, 0);
		// A single rating leaves no pair to agree on, so kappa comes out NaN.
		assertEquals(Double.NaN, Agreement.fleissKappa(ratings("i1", "a", "X")), 0);
		// Checks only that the variance is positive.
		assertEquals(0.0 < Agreement.fleissKappaVariance(r) ? 1 : 0, 1);
		// Two raters agree on both instances, one X and one Y; the expected variance is 0.5.
		assertEquals(0.5, Agreement.fleissKappaVariance(ratings("i1", "a", "X", "i1", "b", "X", "i2", "a", "Y", "i2", "b", "Y")), 1e-9);
	}

	@Test
	public void jaccardOfLabelSets() {
		Map<String, HashMap<String, Set<String>>> m = new HashMap<>();
		m.computeIfAbsent("i", k -> new HashMap<>()).put("a", new HashSet<>(Arrays.asList("x", "y")));
		m.get("i").put("b", new HashSet<>(Arrays.asList("y", "z")));
		m.get("i").put("c", new HashSet<>());
		// Only the pair a, b shares anything: {x,y} against {y,z} is 1 shared label of 3, or 1/3.
		// The expected mean equals exactly that, so c's empty set does not pull it down.
		assertEquals(1.0 / 3, Agreement.pairwiseAgreement(m), 1e-9);
	}

	/**
	 * Offsets come in start, end pairs. The first span is tagged PER and every later one LOC.
	 */
	static AgreementEntityTag.HIT<String, String, String> hit(String inst, String rater, int... startEnds) {
		Set<Pair<Span, String>> annos = new HashSet<>();
		for (int i = 0; i < startEnds.length; i += 2)
			annos.add(Pair.of(new Span(startEnds[i], startEnds[i + 1]), i == 0 ? "PER" : "LOC"));
		return AgreementEntityTag.makeHIT(inst, rater, annos);
	}

	@Test
	public void entityTaggingAgreementExactPartialAndSupport() {
		// Rater a tags 0-4 PER and 10-14 LOC. Rater b tags 0-4 PER and 10-12 LOC.
		List<AgreementEntityTag.HIT<String, String, String>> hits = Arrays.asList(hit("d", "a", 0, 4, 10, 14),
				hit("d", "b", 0, 4, 10, 12));
		AgreementEntityTag<String, String, String> aet = new AgreementEntityTag<>();
		// With exact matching, one of each rater's two spans matches, so precision and recall are
		// both 1/2 and F is 0.5.
		assertEquals(0.5, aet.pairwiseFScore(hits).get("a").get("b").value, 1e-9);
		aet.partial = AgreementEntityTag.Partial.percentOverlap;
		// The expected 0.75 is consistent with (1 + 0.5) / 2, with the LOC pair credited for its 2
		// shared characters out of 4.
		assertEquals(0.75, aet.pairwiseFScore(hits).get("a").get("b").value, 1e-9);
		aet.partial = AgreementEntityTag.Partial.anyOverlap;
		// With any overlap, the LOC pair counts as a full match, so F is 1; here it is read from
		// b's side.
		assertEquals(1.0, aet.pairwiseFScore(hits).get("b").get("a").value, 1e-9);
		assertEquals(1.0, aet.perCategoryAgreement(hits).get("PER").get("a").get("b").value, 1e-9);
		// Support is computed per span under the anyOverlap setting set just above.
		Map<AgreementEntityTag.SpanId<String, String>, MutableDouble> support = aet.errorAnalysis(hits);
		assertEquals(1, aet.noControversy(support).size());
		assertEquals(2, aet.mostControversy(support).size());
	}
}
