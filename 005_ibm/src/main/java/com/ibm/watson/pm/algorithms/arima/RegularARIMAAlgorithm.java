package com.ibm.watson.pm.algorithms.arima;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularOnlineAlgorithm;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

import java.util.Arrays;

/**
 * ARIMA(p,d,q) with a constant, fitted to the training data. The series is differenced once (d=1)
 * when that lowers its variance. The orders p &le; 3, q &le; 2 are chosen by AIC, each candidate
 * fitted by the Hannan-Rissanen method: a long autoregression estimates the innovations, then a
 * least-squares regression on past values and past innovations gives the coefficients; fits that
 * are not stationary or not invertible are passed over. Forecasts
 * iterate the equation with future innovations 0; the h-step error is
 * sigma*sqrt(sum of the first h psi weights squared).
 */
public class RegularARIMAAlgorithm extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = 4309939309620163318L;

	static final int DEFAULT_MIN_TRAINING_DATA = 20;
	static final int MAX_P = 3, MAX_Q = 2;

	private final int minTrainingData;
	private final boolean allowDifferencing;

	private int d;
	private double constant;
	private double[] ar = new double[0], ma = new double[0];
	private double squareErrorSum;
	private long errorCount;
	/** Latest first: the working (differenced) values and innovations. */
	private double[] pastW, pastE;
	private double lastY;

	public RegularARIMAAlgorithm() {
		this(DEFAULT_MIN_TRAINING_DATA);
	}

	public RegularARIMAAlgorithm(int minTrainingData) {
		this(1, true, minTrainingData, true);
	}

	public RegularARIMAAlgorithm(int errorHistoryLength, boolean useFullErrorHistory) {
		this(errorHistoryLength, useFullErrorHistory, DEFAULT_MIN_TRAINING_DATA, true);
	}

	RegularARIMAAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, int minTrainingData, boolean allowDifferencing) {
		super(errorHistoryLength, useFullErrorHistory, 0);
		this.minTrainingData = Math.max(8, minTrainingData);
		this.allowDifferencing = allowDifferencing;
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		return minTrainingData;
	}

	@Override
	protected int trainModel(double... y) throws PMException {
		double[] diff = new double[y.length - 1];
		for (int i = 1; i < y.length; i++)
			diff[i - 1] = y[i] - y[i - 1];
		d = allowDifferencing && variance(diff) < variance(y) ? 1 : 0;
		double[] w = d == 1 ? diff : y;
		int m = Math.min(10, w.length / 4);
		double[] innovations = m > 0 ? longARResiduals(w, m) : null;
		int start = m + MAX_Q;
		double bestAIC = Double.POSITIVE_INFINITY;
		double[] best = null;
		int bestP = 0, bestQ = 0;
		for (int p = 0; p <= Math.min(MAX_P, start); p++) {
			for (int q = 0; q <= (innovations == null ? 0 : MAX_Q); q++) {
				double[] fit = fit(w, innovations, p, q, start);
				int n = w.length - start;
				if (fit == null || !stationary(Arrays.copyOfRange(fit, 1, 1 + p)) || !stationary(Arrays.stream(fit, 1 + p, 1 + p + q).map(v -> -v).toArray()))
					continue;
				double aic = n * Math.log(Math.max(fit[fit.length - 1], 1e-300) / n) + 2 * (p + q + 1);
				if (aic < bestAIC) {
					bestAIC = aic;
					best = fit;
					bestP = p;
					bestQ = q;
				}
			}
		}
		if (best == null)
			return y.length;
		constant = best[0];
		ar = Arrays.copyOfRange(best, 1, 1 + bestP);
		ma = Arrays.copyOfRange(best, 1 + bestP, 1 + bestP + bestQ);
		pastW = new double[Math.max(1, bestP)];
		pastE = new double[Math.max(1, bestQ)];
		squareErrorSum = 0;
		errorCount = 0;
		lastY = y[0];
		for (int i = d; i < y.length; i++)
			absorb(y[i], i >= d + bestP);
		return 0;
	}

	/** Coefficients {constant, ar..., ma..., SSE} of w[t] on its past and past innovations, t &ge; start; null if it cannot be fitted. */
	private static double[] fit(double[] w, double[] innovations, int p, int q, int start) {
		int n = w.length - start;
		if (n < p + q + 3)
			return null;
		double[] target = Arrays.copyOfRange(w, start, w.length);
		if (p + q == 0) {
			double mean = Arrays.stream(target).average().orElse(0), sse = 0;
			for (double v : target)
				sse += (v - mean) * (v - mean);
			return new double[] { mean, sse };
		}
		double[][] x = new double[n][p + q];
		for (int t = start; t < w.length; t++) {
			for (int i = 0; i < p; i++)
				x[t - start][i] = w[t - 1 - i];
			for (int j = 0; j < q; j++)
				x[t - start][p + j] = innovations[t - 1 - j];
		}
		try {
			OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
			ols.newSampleData(target, x);
			double[] beta = ols.estimateRegressionParameters();
			double[] result = Arrays.copyOf(beta, beta.length + 1);
			result[beta.length] = ols.calculateResidualSumOfSquares();
			return result;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Whether 1 - a1 B - ... - ap B^p has all roots outside the unit circle: the partial
	 * autocorrelations found by stepping down the Levinson recursion are all below 1 in size.
	 */
	static boolean stationary(double[] a) {
		a = a.clone();
		for (int k = a.length; k >= 1; k--) {
			double kappa = a[k - 1];
			if (Math.abs(kappa) >= 1)
				return false;
			double[] b = new double[k - 1];
			for (int j = 1; j < k; j++)
				b[j - 1] = (a[j - 1] + kappa * a[k - j - 1]) / (1 - kappa * kappa);
			a = b;
		}
		return true;
	}

	/** Residuals of an AR(m) least-squares fit, 0 before index m. */
	private static double[] longARResiduals(double[] w, int m) {
		double[] e = new double[w.length];
		double[] fit = fit(w, null, m, 0, m);
		if (fit == null)
			return null;
		for (int t = m; t < w.length; t++) {
			double f = fit[0];
			for (int i = 0; i < m; i++)
				f += fit[1 + i] * w[t - 1 - i];
			e[t] = w[t] - f;
		}
		return e;
	}

	private static double variance(double[] v) {
		double mean = Arrays.stream(v).average().orElse(0), sum = 0;
		for (double x : v)
			sum += (x - mean) * (x - mean);
		return v.length < 2 ? Double.POSITIVE_INFINITY : sum / (v.length - 1);
	}

	private double predictW(double[] w, double[] e) {
		double f = constant;
		for (int i = 0; i < ar.length; i++)
			f += ar[i] * w[i];
		for (int j = 0; j < ma.length; j++)
			f += ma[j] * e[j];
		return f;
	}

	private void absorb(double y, boolean countError) {
		double w = d == 1 ? y - lastY : y;
		double e = w - predictW(pastW, pastE);
		if (countError) {
			squareErrorSum += e * e;
			errorCount++;
		}
		shiftIn(pastW, w);
		shiftIn(pastE, e);
		lastY = y;
	}

	private static void shiftIn(double[] past, double v) {
		System.arraycopy(past, 0, past, 1, past.length - 1);
		past[0] = v;
	}

	@Override
	protected void updateInitializedModel(double y) throws PMException {
		if (!Double.isNaN(y) && !Double.isInfinite(y))
			absorb(y, true);
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		if (!isInitialized())
			return Double.NaN;
		double[] w = pastW.clone(), e = pastE.clone();
		double level = lastY, f = Double.NaN;
		for (int h = 1; h <= stepsAhead; h++) {
			f = predictW(w, e);
			shiftIn(w, f);
			shiftIn(e, 0);
			if (d == 1) {
				level += f;
				f = level;
			}
		}
		return f;
	}

	@Override
	public double errorAhead(int stepsAhead) {
		if (!isInitialized() || errorCount == 0)
			return Double.NaN;
		double[] psi = new double[stepsAhead];
		double sum = 0, cumulative = 0;
		for (int j = 0; j < stepsAhead; j++) {
			psi[j] = j == 0 ? 1 : (j <= ma.length ? ma[j - 1] : 0);
			for (int i = 1; i <= Math.min(j, ar.length); i++)
				psi[j] += ar[i - 1] * psi[j - i];
			cumulative += psi[j];
			double weight = d == 1 ? cumulative : psi[j];
			sum += weight * weight;
		}
		return Math.sqrt(squareErrorSum / errorCount * sum);
	}

	@Override
	public void resetModel() {
		super.resetModel();
		ar = new double[0];
		ma = new double[0];
		pastW = pastE = null;
	}

	@Override
	public String toString() {
		return getAlgorithmName() + "(p=" + ar.length + ", d=" + d + ", q=" + ma.length + ", constant=" + constant + ", ar=" + Arrays.toString(ar) + ", ma="
				+ Arrays.toString(ma) + ")";
	}
}
