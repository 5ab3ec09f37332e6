package com.ibm.watson.pm.algorithms.selecting;

import java.util.Arrays;

/**
 * Splits training data into a leading in-sample part and a trailing out-of-sample part holding the
 * given proportion of the data, at least minOutOfSample values, and at least one value less than
 * all of it.
 */
public class PartitionedData {

	private final double[] inSample;
	private final double[] outSample;
	private final double outProportion;
	private final int minOutOfSample;

	public PartitionedData(double[] y, double outProportion, int minOutOfSample) {
		if (outProportion < 0 || outProportion >= 1)
			throw new IllegalArgumentException("outProportion must be in [0,1): " + outProportion);
		this.outProportion = outProportion;
		this.minOutOfSample = minOutOfSample;
		int out = Math.min(Math.max(minOutOfSample, (int) (y.length * outProportion)), Math.max(0, y.length - 1));
		inSample = Arrays.copyOf(y, y.length - out);
		outSample = Arrays.copyOfRange(y, y.length - out, y.length);
	}

	public double[] getInSampleData() {
		return inSample;
	}

	public double[] getOutSampleData() {
		return outSample;
	}

	/** The out-of-sample count that goes with the given in-sample count. */
	public int getOutOfSampleCount(int inSampleCount) {
		return Math.max(minOutOfSample, (int) Math.ceil(inSampleCount * outProportion / (1 - outProportion)));
	}
}
