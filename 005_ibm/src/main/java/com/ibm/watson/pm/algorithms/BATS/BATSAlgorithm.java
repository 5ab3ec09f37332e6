/*
 * Fits a BATS forecaster once enough values are buffered, then runs it online. trainModel picks
 * the seasons and lambda, builds an initial state, fits the smoothing parameters, chooses the AR
 * order and replays the training data through step(); after that, updateInitializedModel passes
 * each new value to step(). The state vector holds level, trend, one block of m seasonal values
 * per season starting at offsets[i], then the last AR-order d values. measure() and transition()
 * find the lag slots from arCoefficients.length, so the coefficients must match the state length.
 * Forecasts, errors and bounds are computed on the transformed scale, then mapped back through
 * inverse().
 */
package com.ibm.watson.pm.algorithms.BATS;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularOnlineAlgorithm;
import com.ibm.watson.pm.util.RegularFFTSeasonSelector;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import java.util.Arrays;

/**
 * BATS: Box-Cox transform, ARMA errors (autoregressive, order 0 to 2), damped Trend and one or more
 * additive Seasonal components, as a linear innovations state-space model on the transformed
 * series z:
 * <pre>
 *   z_t = l + phi*b + sum_i s_i(t - m_i) + d_t,   d_t = sum_k a_k d_(t-k) + e_t
 *   l' = l + phi*b + alpha*d_t,  b' = phi*b + beta*d_t,  s_i(t) = s_i(t - m_i) + gamma_i*d_t
 * </pre>
 * Training picks lambda by Guerrero's method (when asked for and all values are positive), the
 * seasons (given, else the two strongest FFT resonances), initial states from a line and the mean
 * seasonal deviations, alpha, beta, phi and gamma by Nelder-Mead on the one-step squared errors,
 * then the AR order by AIC. Forecast variance after h steps is
 * sigma^2*(1 + sum_(j&lt;h) c_j^2) with c_j = w'F^(j-1)g; bounds are transformed back.
 */
public class BATSAlgorithm extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = 1839052167522108853L;

	private final boolean useBoxCox;
	private final int[] givenSeasons;
	private final int trainingSamples;

	private double lambda = Double.NaN;
	private int[] seasons = new int[0];
	private int[] offsets = new int[0];
	private double alpha, beta, phi = 1;
	private double[] gamma = new double[0];
	private double[] arCoefficients = new double[0];
	private double[] state;
	private double squareErrorSum;
	private long errorCount;

	public BATSAlgorithm(boolean boxCox, int[] samplesPerSeason, int trainingSamples, int forecastHorizon, boolean useFullErrorHistory, int numDataHeldOut) {
		// The base class keeps a one-value error history; errorAhead and boundsAhead here do not
		// read it and use squareErrorSum instead.
		super(1, useFullErrorHistory, numDataHeldOut);
		if (trainingSamples < 0)
			throw new IllegalArgumentException("trainingSamples must not be negative: " + trainingSamples);
		if (samplesPerSeason != null)
			for (int s : samplesPerSeason)
				if (s < 2)
					throw new IllegalArgumentException("season lengths must be at least 2: " + Arrays.toString(samplesPerSeason));
		this.useBoxCox = boxCox;
		this.givenSeasons = samplesPerSeason;
		this.trainingSamples = trainingSamples;
	}

	/**
	 * Box-Cox on, seasons found by FFT, full error history, nothing held out.
	 */
	public BATSAlgorithm(int minTrainingData) {
		this(minTrainingData, true);
	}

	public BATSAlgorithm(int minTrainingData, boolean boxCox) {
		this(boxCox, null, minTrainingData, 0, true, 0);
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		int longest = givenSeasons == null ? 0 : Arrays.stream(givenSeasons).max().orElse(0);
		// For example, given seasons 7 and 24 with no training samples give max(0, 50, 10) = 50
		// values.
		return Math.max(Math.max(trainingSamples, 2 * longest + 2), 10);
	}

	@Override
	protected int trainModel(double... y) throws PMException {
		int[] found = givenSeasons != null ? givenSeasons : new RegularFFTSeasonSelector().getMultiSeasonLength(2, y, y.length / 2);
		// Keeps lengths of at least 2 that fit twice into the data, without duplicates; with 30
		// values, 7 and 24 leave only 7.
		seasons = Arrays.stream(found).filter(s -> s >= 2 && 2 * s <= y.length).distinct().toArray();
		offsets = new int[seasons.length];
		// Slots 0 and 1 hold level and trend; for example, seasons 7 and 12 give offsets 2 and 9
		// and a state size of 21.
		int size = 2;
		for (int i = 0; i < seasons.length; i++) {
			offsets[i] = size;
			size += seasons[i];
		}
		// The transform is used only when every value is positive; a NaN lambda makes transform
		// and inverse the identity. Guerrero's blocks are one first season long, or 2 values when
		// there are no seasons.
		lambda = useBoxCox && Arrays.stream(y).min().getAsDouble() > 0 ? guerrero(y, seasons.length > 0 ? seasons[0] : 2) : Double.NaN;
		double[] z = new double[y.length];
		for (int i = 0; i < y.length; i++)
			z[i] = transform(y[i]);
		double[] initial = initialState(z, size);
		// Cleared so the parameter search runs without AR slots, which keeps the state the length
		// of initial.
		arCoefficients = new double[0];
		gamma = new double[seasons.length];

		// The objective itself records the lowest error and its point, so the best point survives
		// when the optimizer stops at its evaluation limit.
		final double[] best = { Double.POSITIVE_INFINITY };
		final double[][] bestU = { null };
		MultivariateFunction sse = u -> {
			setParameters(u);
			double v = filter(z, initial, null);
			if (v < best[0]) {
				best[0] = v;
				bestU[0] = u.clone();
			}
			return v;
		};
		// These unbounded starts map through setParameters to alpha 0.3, beta 0.1 * alpha, phi 0.8
		// + 0.2 * 0.9 = 0.98, and each gamma 0.1 * (1 - alpha).
		double[] start = new double[3 + seasons.length];
		start[0] = logit(0.3);
		start[1] = logit(0.1);
		start[2] = logit(0.9);
		Arrays.fill(start, 3, start.length, logit(0.1));
		try {
			// 400 evaluations per parameter; one season gives 4 parameters and 1600 evaluations.
			new SimplexOptimizer(1e-8, 1e-10).optimize(new MaxEval(400 * start.length), new ObjectiveFunction(sse), GoalType.MINIMIZE,
					new InitialGuess(start), new NelderMeadSimplex(start.length));
		} catch (TooManyEvaluationsException e) {
			// the best point seen so far is used
		}
		// Happens only when no evaluation produced a finite error.
		if (bestU[0] == null)
			throw new PMException("BATS parameters could not be fitted");
		setParameters(bestU[0]);

		double[] residuals = new double[z.length];
		filter(z, initial, residuals);
		// AIC of the model without AR terms, n * log(SSE / n); the floor keeps the log finite for
		// a perfect fit.
		double bestAIC = z.length * Math.log(Math.max(best[0], 1e-300) / z.length);
		double[] bestAR = new double[0];
		// Tries AR orders 1 and 2 on the residuals of the fit without AR terms, adding 2p to each
		// AIC. Only a lower AIC replaces the best, and an order whose fit is rejected (null) is
		// skipped.
		for (int p = 1; p <= 2; p++) {
			arCoefficients = fitAR(residuals, p);
			if (arCoefficients == null)
				continue;
			// withLags appends p zero d slots to match the coefficients just set, since measure
			// and transition locate those slots from arCoefficients.length.
			double aic = z.length * Math.log(Math.max(filter(z, withLags(initial, p), null), 1e-300) / z.length) + 2 * p;
			if (aic < bestAIC) {
				bestAIC = aic;
				bestAR = arCoefficients;
			}
		}
		arCoefficients = bestAR;
		// Rolls the chosen model from the initial state through all training values, which also
		// fills squareErrorSum for the forecast variance.
		state = withLags(initial, arCoefficients.length);
		squareErrorSum = 0;
		errorCount = 0;
		for (double v : z)
			step(v);
		// A value of 0 or less tells the base class that training is finished.
		return 0;
	}

	/**
	 * Maps the unbounded search values into ranges: alpha in (0, 1), beta in (0, alpha), phi in
	 * (0.8, 1), each gamma in (0, 1 - alpha).
	 */
	private void setParameters(double[] u) {
		alpha = sigmoid(u[0]);
		beta = alpha * sigmoid(u[1]);
		phi = 0.8 + 0.2 * sigmoid(u[2]);
		for (int i = 0; i < seasons.length; i++)
			gamma[i] = (1 - alpha) * sigmoid(u[3 + i]);
	}

	/** Sum of squared one-step errors from the initial state; without AR terms these errors are the d_t, stored when asked. */
	private double filter(double[] z, double[] initial, double[] residuals) {
		double[] x = initial.clone();
		double sum = 0;
		for (int t = 0; t < z.length; t++) {
			double e = z[t] - measure(x);
			sum += e * e;
			x = transition(x, e);
			if (residuals != null)
				residuals[t] = e;
		}
		// A NaN sum counts as infinitely bad, so the optimizer moves away from that point.
		return Double.isNaN(sum) ? Double.POSITIVE_INFINITY : sum;
	}

	private double measure(double[] x) {
		double v = x[0] + phi * x[1];
		for (int i = 0; i < seasons.length; i++)
			v += x[offsets[i] + seasons[i] - 1];
		int lags = x.length - arCoefficients.length;
		for (int k = 0; k < arCoefficients.length; k++)
			v += arCoefficients[k] * x[lags + k];
		return v;
	}

	/** F x + g e. */
	private double[] transition(double[] x, double e) {
		int lags = x.length - arCoefficients.length;
		// d is the ARMA error: the innovation plus the AR part of the stored earlier d values.
		double d = e;
		for (int k = 0; k < arCoefficients.length; k++)
			d += arCoefficients[k] * x[lags + k];
		double[] n = new double[x.length];
		n[0] = x[0] + phi * x[1] + alpha * d;
		n[1] = phi * x[1] + beta * d;
		for (int i = 0; i < seasons.length; i++) {
			int o = offsets[i], m = seasons[i];
			// The new seasonal value goes to the front of the block and the others shift back one
			// place, so the oldest drops out.
			n[o] = x[o + m - 1] + gamma[i] * d;
			System.arraycopy(x, o, n, o + 1, m - 1);
		}
		if (arCoefficients.length > 0) {
			// The AR lags shift the same way, with the newest d in front.
			n[lags] = d;
			System.arraycopy(x, lags, n, lags + 1, arCoefficients.length - 1);
		}
		return n;
	}

	private void step(double z) {
		double e = z - measure(state);
		squareErrorSum += e * e;
		errorCount++;
		state = transition(state, e);
	}

	/**
	 * Trend from a least-squares line, with seasons from the differences one longest season apart (free of that
	 * season); level from the mean of z less the trend; seasonal blocks from mean deviations by phase.
	 */
	private double[] initialState(double[] z, int size) {
		SimpleRegression line = new SimpleRegression();
		for (int t = 0; t < z.length; t++)
			line.addData(t, z[t]);
		int lag = Arrays.stream(seasons).max().orElse(0);
		// With seasons, the slope is the mean difference one longest season apart, divided by that
		// lag; if z[t] - z[t - 12] is 6 everywhere, lag 12 gives slope 0.5.
		double slope = lag == 0 ? line.getSlope() : 0, level = 0;
		for (int t = lag; lag > 0 && t < z.length; t++)
			slope += (z[t] - z[t - lag]) / lag / (z.length - lag);
		for (int t = 0; t < z.length; t++)
			level += (z[t] - slope * t) / z.length;
		double[] x = new double[size];
		// Stored one step before t = 0, so the first measure, x[0] + phi * x[1], is near the t = 0
		// level when phi is near 1.
		x[0] = level - slope;
		x[1] = slope;
		double[] r = new double[z.length];
		for (int t = 0; t < z.length; t++)
			r[t] = z[t] - level - slope * t;
		// Each season's phase means come from what earlier seasons left in r. Their average moves
		// into the level, so each block sums to zero.
		for (int i = 0; i < seasons.length; i++) {
			int m = seasons[i];
			double[] sum = new double[m];
			int[] count = new int[m];
			for (int t = 0; t < r.length; t++) {
				sum[t % m] += r[t];
				count[t % m]++;
			}
			double mean = 0;
			for (int ph = 0; ph < m; ph++) {
				sum[ph] /= count[ph];
				mean += sum[ph] / m;
			}
			for (int t = 0; t < r.length; t++)
				r[t] -= sum[t % m] - mean;
			x[0] += mean;
			// element j of the block is the component the observation j+1 seasons back used
			for (int j = 0; j < m; j++)
				x[offsets[i] + j] = sum[Math.floorMod(m - 1 - j, m)] - mean;
		}
		return x;
	}

	private static double[] withLags(double[] x, int lags) {
		return Arrays.copyOf(x, x.length + lags);
	}

	private static double[] fitAR(double[] d, int p) {
		int n = d.length - p;
		// At least p + 3 regression rows are needed; p = 2 needs 7 residuals.
		if (n < p + 3)
			return null;
		double[] target = Arrays.copyOfRange(d, p, d.length);
		double[][] x = new double[n][p];
		for (int t = p; t < d.length; t++)
			for (int k = 0; k < p; k++)
				x[t - p][k] = d[t - 1 - k];
		try {
			OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
			ols.setNoIntercept(true);
			ols.newSampleData(target, x);
			double[] a = ols.estimateRegressionParameters();
			// Coefficients whose absolute values sum to 1 or more are rejected, which keeps the AR
			// part stationary; a failed regression also gives null.
			return Arrays.stream(a).map(Math::abs).sum() < 1 ? a : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Guerrero's lambda in [0, 1]: the least coefficient of variation of sd/mean^(1-lambda) over blocks. */
	static double guerrero(double[] y, int blockLength) {
		// Only whole blocks are used, so a trailing partial block is ignored; fewer than two
		// blocks give lambda 1.
		int blocks = y.length / blockLength;
		if (blocks < 2)
			return 1;
		double[] means = new double[blocks], sds = new double[blocks];
		for (int b = 0; b < blocks; b++) {
			double[] block = Arrays.copyOfRange(y, b * blockLength, (b + 1) * blockLength);
			means[b] = Arrays.stream(block).average().getAsDouble();
			for (double v : block)
				sds[b] += (v - means[b]) * (v - means[b]);
			sds[b] = Math.sqrt(sds[b] / (blockLength - 1));
		}
		double bestLambda = 1, bestCV = Double.POSITIVE_INFINITY;
		// Tries 21 lambdas from 0 to 1 in steps of 0.05. A later lambda must beat the best CV by
		// more than 1e-12, so ties keep the smaller lambda.
		for (int i = 0; i <= 20; i++) {
			double lam = i * 0.05, sum = 0, squares = 0;
			for (int b = 0; b < blocks; b++) {
				double ratio = sds[b] / Math.pow(means[b], 1 - lam);
				sum += ratio;
				squares += ratio * ratio;
			}
			double mean = sum / blocks;
			double cv = Math.sqrt(Math.max(0, squares / blocks - mean * mean)) / mean;
			if (cv < bestCV - 1e-12) {
				bestCV = cv;
				bestLambda = lam;
			}
		}
		return bestLambda;
	}

	private double transform(double y) {
		if (Double.isNaN(lambda))
			return y;
		// Lambda 0 is the log case of Box-Cox.
		return lambda == 0 ? Math.log(y) : (Math.pow(y, lambda) - 1) / lambda;
	}

	private double inverse(double z) {
		if (Double.isNaN(lambda))
			return z;
		if (lambda == 0)
			return Math.exp(z);
		double base = lambda * z + 1;
		// Outside the transform's range, returns 0 for positive lambda instead of NaN from pow.
		return base <= 0 ? (lambda > 0 ? 0 : Double.POSITIVE_INFINITY) : Math.pow(base, 1 / lambda);
	}

	private static double sigmoid(double u) {
		return 1 / (1 + Math.exp(-u));
	}

	private static double logit(double p) {
		return Math.log(p / (1 - p));
	}

	@Override
	protected void updateInitializedModel(double y) throws PMException {
		// Non-finite values, and values of 0 or less when transformed, leave the state and the
		// running error unchanged.
		if (Double.isNaN(y) || Double.isInfinite(y) || (!Double.isNaN(lambda) && y <= 0))
			return;
		step(transform(y));
	}

	/** The forecast of z and its standard error after h steps. */
	private double[] transformedForecast(int stepsAhead) {
		double[] x = state;
		// g is the state's response to a unit innovation from zero, so c_j is measure(g) after j -
		// 1 transitions.
		double[] g = transition(new double[state.length], 1);
		double factor = 1;
		for (int j = 1; j < stepsAhead; j++) {
			double c = measure(g);
			factor += c * c;
			x = transition(x, 0);
			g = transition(g, 0);
		}
		// Mean squared error over the training replay and every update since then.
		double sigma2 = errorCount == 0 ? 0 : squareErrorSum / errorCount;
		return new double[] { measure(x), Math.sqrt(sigma2 * factor) };
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		return isInitialized() ? inverse(transformedForecast(stepsAhead)[0]) : Double.NaN;
	}

	@Override
	public double errorAhead(int stepsAhead) {
		if (!isInitialized())
			return Double.NaN;
		double[] f = transformedForecast(stepsAhead);
		// Half the width of the one-sigma interval after mapping back, which averages the
		// asymmetry the inverse transform introduces.
		return (inverse(f[0] + f[1]) - inverse(f[0] - f[1])) / 2;
	}

	@Override
	public double[] boundsAhead(int stepsAhead, double confidence) {
		if (!isInitialized() || confidence >= 1)
			return bounds(Double.NaN, Double.NaN, confidence);
		double[] f = transformedForecast(stepsAhead);
		// The quantile is applied on the transformed scale; after mapping back, the bounds need
		// not be symmetric around the forecast.
		double z = new NormalDistribution().inverseCumulativeProbability((1 + Math.max(0, confidence)) / 2);
		return new double[] { inverse(f[0] - z * f[1]), inverse(f[0] + z * f[1]) };
	}

	@Override
	public void resetModel() {
		// The base class clears initialized, so forecasts return NaN until training runs again.
		super.resetModel();
		state = null;
		lambda = Double.NaN;
	}

	@Override
	public String toString() {
		return String.format("%s(lambda=%s, seasons=%s, alpha=%.3f, beta=%.3f, phi=%.3f, gamma=%s, ar=%s)", getAlgorithmName(),
				Double.isNaN(lambda) ? "none" : String.format("%.2f", lambda), Arrays.toString(seasons), alpha, beta, phi, Arrays.toString(gamma),
				Arrays.toString(arCoefficients));
	}
}
