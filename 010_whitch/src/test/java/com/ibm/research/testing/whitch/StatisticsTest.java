/*
 * Checks DefaultTuplesStatistics as it follows a Tuples list through additions and removals. The
 * sample profile's four attributes of sizes 2, 3, 3 and 5 give 2·3+2·3+2·5+3·3+3·5+3·5 = 61 value
 * pairs. It also checks that a cloned suite keeps separate statistics and that the measure counts
 * repeated coverage.
 */
package com.ibm.research.testing.whitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Coverage statistics following a suite of the sample profile (61 value pairs) through its
 * notifications.
 */
public class StatisticsTest {

	private static Tuple tuple(TypeProfile profile, Object a, Object b, Object c, Object d) {
		return new Tuple(new Object[] { a, b, c, d }, profile);
	}

	@Test
	public void pairsCoveredHolesAndImportanceFollowTheSuite() {
		TypeProfile profile = Sample.profile();
		Tuples tuples = new Tuples(profile);
		DefaultTuplesStatistics statistics = new DefaultTuplesStatistics(tuples, 2, 1);
		assertEquals(0.0f, statistics.getCoverageMesure(), 0.0f);
		assertEquals(61, statistics.getHoles().size());

		Variable dc = Variable.getInstance("DC");
		// The first tuple leaves attribute 0 as the DC variable, so it covers only the 3 pairs
		// among its other three values. The second covers all 6 of its pairs, giving 9 covered, 52
		// holes and a measure of 9/61.
		tuples.add(tuple(profile, dc, "AAA", new Integer(4), new Integer(1)));
		tuples.add(tuple(profile, Boolean.TRUE, "BBB", new Integer(7), new Integer(2)));
		assertEquals(3 + 6, statistics.getNumberOfCoveredCombinations());
		assertEquals(61 - 9, statistics.getNumberOfNotCoveredUniqueCombinations());
		assertEquals(61 - 9, statistics.getHoles().size());
		assertEquals(9.0f / 61, statistics.getCoverageMesure(), 1e-6f);
		// Tuple 1, which covers 6 pairs against tuple 0's 3, ranks as the most important.
		assertEquals(1, statistics.getMostImportantTestCaseIndex());
		assertEquals(0, statistics.getLessImportantTestCaseIndex());
		assertTrue(statistics.isDontCare(0, 0));
		assertFalse(statistics.isDontCare(1, 0));
		assertEquals(1, statistics.getNumberDcInTuple(0));

		tuples.remove(1);
		assertEquals(3, statistics.getNumberOfCoveredCombinations());
		// At level 1 the holes are single values: 2+3+3+5 = 13 values, minus the 3 the remaining
		// tuple holds (AAA, 4, 1), gives 10.
		statistics.setInteractionLevel(1);
		assertEquals(3, statistics.getNumberOfCoveredCombinations());
		assertEquals(2 + 3 + 3 + 5 - 3, statistics.getHoles().size());
	}

	@Test
	public void aClonedSuiteKeepsItsOwnStatistics() {
		TypeProfile profile = Sample.profile();
		StatisticalTuples suite = new StatisticalTuples("s", new Tuples(profile), 2);
		suite.add(tuple(profile, Boolean.TRUE, "BBB", new Integer(7), new Integer(2)));
		// Removing from the copy must leave the original's 6 covered pairs untouched.
		StatisticalTuples copy = (StatisticalTuples) suite.clone();
		copy.remove(0);
		assertEquals(6, ((DefaultTuplesStatistics) suite.getStatistics()).getNumberOfCoveredCombinations());
		assertEquals(0, ((DefaultTuplesStatistics) copy.getStatistics()).getNumberOfCoveredCombinations());
	}

	@Test
	public void measureCountsCoverageBeyondOnce() {
		TypeProfile profile = new TypeProfile(Arrays.asList(new Object[] {
				Attribute.getInstance("x", IntegerIntervalType.getInstance("two", 1, 2)),
				Attribute.getInstance("y", IntegerIntervalType.getInstance("one", 1, 1)) }));
		Tuples tuples = new Tuples(profile);
		DefaultTuplesStatistics statistics = new DefaultTuplesStatistics(tuples, 2, 1);
		tuples.add(new Tuple(new Object[] { new Integer(1), new Integer(1) }, profile));
		tuples.add(new Tuple(new Object[] { new Integer(2), new Integer(1) }, profile));
		// The two pairs (1,1) and (2,1), each covered once, give 1.0; covering (2,1) a third time
		// gives 3 coverings over 2 pairs, which is 1.5.
		assertEquals(1.0f, statistics.getCoverageMesure(), 1e-6f);
		tuples.add(new Tuple(new Object[] { new Integer(2), new Integer(1) }, profile));
		assertEquals(1.5f, statistics.getCoverageMesure(), 1e-6f);
	}
}
