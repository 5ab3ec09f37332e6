/*
 * Keeps a running count, sum and sum of squares of the finite values fed, limited to the last
 * sampleHistoryLength values when that is positive, and answers every horizon with the same mean
 * and error. Training feeds the buffer through the same update used for later values.
 */
package com.ibm.watson.pm.algorithms.average;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularOnlineAlgorithm;

import java.util.ArrayDeque;

/**
 * Forecasts every horizon by the mean of the last sampleHistoryLength values (all values when 0).
 * The error is the standard deviation of those values, widened for the uncertainty of the mean.
 */
public class RegularAveraging extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = 2690575385208549549L;

	private final int minTrainingData;
	private final int sampleHistoryLength;
	/**
	 * Holds the values still in the sums; used only when sampleHistoryLength is positive.
	 */
	private final ArrayDeque<Double> window = new ArrayDeque<>();
	private long count;
	private double sum, squareSum;

	public RegularAveraging() {
		this(2, 0);
	}

	/**
	 * @param minTrainingData values needed before the first forecast (at least 1)
	 * @param sampleHistoryLength values averaged; 0 for all
	 */
	public RegularAveraging(int minTrainingData, int sampleHistoryLength) {
		super(1, true, 0);
		if (sampleHistoryLength < 0)
			throw new IllegalArgumentException("sampleHistoryLength must not be negative: " + sampleHistoryLength);
		// A mean needs at least one value, so smaller requests are raised to 1.
		this.minTrainingData = Math.max(1, minTrainingData);
		this.sampleHistoryLength = sampleHistoryLength;
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		return minTrainingData;
	}

	@Override
	protected int trainModel(double... y) throws PMException {
		for (double v : y)
			updateInitializedModel(v);
		return 0;
	}

	@Override
	protected void updateInitializedModel(double y) throws PMException {
		// NaN and infinite values are dropped without touching the sums, so they never count
		// toward the window either.
		if (Double.isNaN(y) || Double.isInfinite(y))
			return;
		count++;
		sum += y;
		squareSum += y * y;
		if (sampleHistoryLength > 0) {
			window.addLast(y);
			// Evicting the oldest value keeps count, sum and squareSum equal to those of the
			// values in the window.
			if (window.size() > sampleHistoryLength) {
				double old = window.removeFirst();
				count--;
				sum -= old;
				squareSum -= old * old;
			}
		}
	}

	@Override
	public void resetModel() {
		super.resetModel();
		window.clear();
		count = 0;
		sum = squareSum = 0;
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		return isInitialized() && count > 0 ? sum / count : Double.NaN;
	}

	@Override
	public double errorAhead(int stepsAhead) {
		if (!isInitialized() || count == 0)
			return Double.NaN;
		// With one value the sample variance has no degrees of freedom, so the error is reported
		// as 0.
		if (count == 1)
			return 0;
		double mean = sum / count;
		// Variance from the running sums; rounding can make the difference slightly negative,
		// hence the clamp. Example with 1, 2, 3: mean 2, squareSum 14, (14 - 3*4)/2 = 1, error
		// sqrt(1 * 4/3), about 1.155.
		double variance = Math.max(0, (squareSum - count * mean * mean) / (count - 1));
		return Math.sqrt(variance * (1 + 1.0 / count));
	}

	@Override
	public String toString() {
		return getAlgorithmName() + "(history=" + (sampleHistoryLength == 0 ? "all" : sampleHistoryLength) + ", mean=" + forecastAhead(1) + ")";
	}
}
