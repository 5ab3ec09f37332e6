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
	private int kept;

	public TuplesManipulator(Tuples tests, TuplesStatistics statistics) {
		this(tests, statistics, 0);
	}

	/**
	 * Never drops the first kept tests, e.g. the includes that a builder put first.
	 */
	public TuplesManipulator(Tuples tests, TuplesStatistics statistics, int kept) {
		this.tests = tests;
		this.statistics = statistics;
		this.kept = kept;
	}

	public TuplesManipulator(StatisticalTuples suite) {
		this(suite, suite.getStatistics());
	}

	/**
	 * Keeps at most maxSize tests, besides the kept ones: drops the least important test, or the
	 * last one when that is a kept test.
	 */
	public void selectRegression(int maxSize) {
		while (tests.size() > Math.max(maxSize, kept)) {
			int least = statistics.getLessImportantTestCaseIndex();
			tests.remove(least < kept ? tests.size() - 1 : least);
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
	 * Tries the tests from the last to the first kept one, and drops each one whose removal keeps
	 * the coverage measure at least at the floor.
	 */
	private void keepCoverage(float floor) {
		for (int i = tests.size() - 1; i >= kept; i--) {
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
