package com.ibm.research.testing.whitch.builder;

import com.ibm.research.testing.whitch.DefaultTuplesStatistics;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TuplesStatistics;

/**
 * Shrinks a suite in place, dropping first the tests that its statistics find least important.
 * The statistics follow each removal through the notifications of the tests.
 */
public class TuplesManipulator {

	private Tuples tests;
	private TuplesStatistics statistics;

	public TuplesManipulator(Tuples tests, TuplesStatistics statistics) {
		this.tests = tests;
		this.statistics = statistics;
	}

	public TuplesManipulator(StatisticalTuples suite) {
		this(suite, suite.getStatistics());
	}

	/**
	 * Keeps at most maxSize tests.
	 */
	public void selectRegression(int maxSize) {
		while (tests.size() > Math.max(maxSize, 0)) {
			tests.remove(statistics.getLessImportantTestCaseIndex());
		}
	}

	public void selectRegression(int level, int maxSize) {
		setInteractionLevel(level);
		selectRegression(maxSize);
	}

	/**
	 * Drops tests while the coverage measure at the level stays at least coverage.
	 */
	public void selectRegression(int level, float coverage) {
		setInteractionLevel(level);
		keepCoverage(coverage);
	}

	public void selectRegression(int level, int maxSize, float coverage) {
		selectRegression(level, maxSize);
		keepCoverage(coverage);
	}

	/**
	 * Drops each test whose removal leaves every combination covered as often as before.
	 */
	public void deleteUninterestingTuples() {
		keepCoverage((int) statistics.getCoverageMesure());
	}

	/**
	 * Tries the tests from the last to the first, and drops each one whose removal keeps the
	 * coverage measure at least at the floor.
	 */
	private void keepCoverage(float floor) {
		for (int i = tests.size() - 1; i >= 0; i--) {
			Object test = tests.remove(i);
			if (statistics.getCoverageMesure() < floor) {
				tests.add(test);
			}
		}
	}

	private void setInteractionLevel(int level) {
		if (statistics instanceof DefaultTuplesStatistics) {
			((DefaultTuplesStatistics) statistics).setInteractionLevel(level);
		}
	}
}
