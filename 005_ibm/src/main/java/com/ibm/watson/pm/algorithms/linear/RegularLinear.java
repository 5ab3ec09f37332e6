/*
 * Fits a line with intercept to the finite values fed, with each value's step index as x,
 * optionally over a sliding window. Forecasts read the line further along the step axis. The error
 * and Student's t bounds come from the regression's residual variance and the spread of the x
 * values. Training feeds the buffer through the same per-value update.
 */
package com.ibm.watson.pm.algorithms.linear;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularOnlineAlgorithm;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import java.util.ArrayDeque;

/**
 * Least-squares line through the last sampleHistoryLength values (all values when 0) against
 * their step index; forecasts continue the line. The error is the standard error of a new value
 * at the horizon, s*sqrt(1 + 1/n + (x - mean x)^2 / Sxx), and the bounds use Student's t.
 */
public class RegularLinear extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = -7133858694567221071L;

	private final int minTrainingData;
	private final int sampleHistoryLength;
	/**
	 * x is the step index and y the value; entries leaving the window are removed so the fit
	 * covers only the window.
	 */
	private final SimpleRegression regression = new SimpleRegression();
	/**
	 * Each entry is {step, value}, so the exact point can be removed from the regression later.
	 */
	private final ArrayDeque<double[]> window = new ArrayDeque<>();
	/**
	 * Index the next value will get; it advances for skipped values too, so gaps keep their
	 * spacing on the line.
	 */
	private long step;
	/**
	 * Sum of the x values in the fit, giving their mean for the error formula.
	 */
	private double sumX;

	public RegularLinear() {
		this(2, 0);
	}

	/**
	 * @param minTrainingData values needed before the first forecast (at least 2)
	 * @param sampleHistoryLength values the line is fit to; 0 for all
	 */
	public RegularLinear(int minTrainingData, int sampleHistoryLength) {
		this(1, true, minTrainingData, sampleHistoryLength);
	}

	public RegularLinear(int errorHistoryLength, boolean useFullErrorHistory, int sampleHistoryLength) {
		this(errorHistoryLength, useFullErrorHistory, 2, sampleHistoryLength);
	}

	private RegularLinear(int errorHistoryLength, boolean useFullErrorHistory, int minTrainingData, int sampleHistoryLength) {
		super(errorHistoryLength, useFullErrorHistory, 0);
		// A window of one value could never hold the two points a line needs.
		if (sampleHistoryLength < 0 || sampleHistoryLength == 1)
			throw new IllegalArgumentException("sampleHistoryLength must be 0 or at least 2: " + sampleHistoryLength);
		this.minTrainingData = Math.max(2, minTrainingData);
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
		if (Double.isNaN(y) || Double.isInfinite(y)) {
			step++;
			return;
		}
		regression.addData(step, y);
		sumX += step;
		if (sampleHistoryLength > 0) {
			window.addLast(new double[] { step, y });
			if (window.size() > sampleHistoryLength) {
				double[] old = window.removeFirst();
				regression.removeData(old[0], old[1]);
				sumX -= old[0];
			}
		}
		step++;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		regression.clear();
		window.clear();
		step = 0;
		sumX = 0;
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		if (!isInitialized() || regression.getN() < 2)
			return Double.NaN;
		// step - 1 is the index of the last value fed; after five values step is 5, so horizon 1
		// reads the line at x = 5.
		return regression.predict(step - 1 + stepsAhead);
	}

	@Override
	public double errorAhead(int stepsAhead) {
		long n = regression.getN();
		if (!isInitialized() || n < 2)
			return Double.NaN;
		// Two points fit the line exactly and leave no residual degrees of freedom, so the error
		// is reported as 0.
		if (n == 2)
			return 0;
		double x = step - 1 + stepsAhead;
		double meanX = sumX / n;
		// Residual variance, the sum of squared residuals over n - 2.
		double s2 = regression.getMeanSquareError();
		return Math.sqrt(s2 * (1 + 1.0 / n + (x - meanX) * (x - meanX) / regression.getXSumSquares()));
	}

	@Override
	public double[] boundsAhead(int stepsAhead, double confidence) {
		long n = regression.getN();
		double f = forecastAhead(stepsAhead), e = errorAhead(stepsAhead);
		// With fewer than three points t has no degrees of freedom, and confidence 1 would need an
		// infinite quantile, so these cases fall back to the base bounds.
		if (n < 3 || confidence >= 1 || Double.isNaN(f))
			return bounds(f, e, confidence);
		// Two-sided quantile: confidence 0.95 takes the 0.975 point of t with n - 2 degrees of
		// freedom.
		double t = new TDistribution(n - 2).inverseCumulativeProbability((1 + confidence) / 2);
		return new double[] { f - t * e, f + t * e };
	}

	@Override
	public String toString() {
		return getAlgorithmName() + "(history=" + (sampleHistoryLength == 0 ? "all" : sampleHistoryLength) + ", slope=" + regression.getSlope()
				+ ", intercept=" + regression.getIntercept() + ")";
	}
}
