/*
 * Builds a covering suite of the sample profile with TCBuilder and shrinks it through
 * TuplesManipulator. The tests check the coverage floor, the switch of interaction level, the size
 * cap taking effect before the floor, and the dropping of duplicates.
 */
package com.ibm.research.testing.whitch.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.research.testing.whitch.Sample;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.builder.TC.TCBuilder;

import org.junit.Test;

/**
 * Shrinking a built suite in place, as CTS and the Regression frame do.
 */
public class TuplesManipulatorTest {

	private static StatisticalTuples coveringSuite() throws BuilderException {
		BuilderArguments arguments = new BuilderArguments();
		arguments.put("profile", Sample.profile());
		arguments.put("interaction level", new Integer(2));
		arguments.put("coverage target", new Integer(100));
		return new TCBuilder().build(arguments);
	}

	@Test
	public void coverageFloorKeepsEveryPairCovered() throws Exception {
		StatisticalTuples suite = coveringSuite();
		int before = suite.size();
		// The two copies go at the end, which the coverage pass tries first.
		suite.add(suite.get(0));
		suite.add(suite.get(1));
		new TuplesManipulator(suite).selectRegression(2, 1.0f);
		assertTrue(suite.size() <= before);
		assertEquals(0, Sample.uncoveredPairs(suite));
		assertTrue(suite.getStatistics().getCoverageMesure() >= 1.0f);
	}

	@Test
	public void lowerLevelShrinksFurther() throws Exception {
		StatisticalTuples suite = coveringSuite();
		new TuplesManipulator(suite).selectRegression(1, 1.0f);
		assertEquals(1, suite.getStatistics().getInteractionLevel());
		assertTrue(suite.getStatistics().getCoverageMesure() >= 1.0f);
		// At level 1 only the 13 single values need a test, and the 5-value range means as few as
		// 5 rows can cover them.
		assertTrue(suite.size() < 10);
	}

	@Test
	public void sizeCapComesBeforeTheCoverageFloor() throws Exception {
		StatisticalTuples suite = coveringSuite();
		new TuplesManipulator(suite).selectRegression(7);
		assertEquals(7, suite.size());
		suite = coveringSuite();
		new TuplesManipulator(suite).selectRegression(2, 12, 1.0f);
		// The cap takes the suite to 12 first, and the floor pass must then drop none of those 12.
		assertEquals(12, suite.size());
	}

	@Test
	public void duplicateTestIsUninteresting() throws Exception {
		StatisticalTuples suite = coveringSuite();
		new TuplesManipulator(suite).deleteUninterestingTuples();
		int covering = suite.size();
		suite.add(suite.get(0));
		// The floor is the measure truncated to an int, e.g. 1.4 becomes 1; the duplicate, last in
		// the suite, is tried first and dropped.
		new TuplesManipulator(suite).deleteUninterestingTuples();
		assertEquals(covering, suite.size());
		assertEquals(0, Sample.uncoveredPairs(suite));
	}
}
