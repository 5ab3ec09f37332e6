package com.ibm.watson.pm.algorithms.HW;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularOnlineAlgorithm;
import com.ibm.watson.pm.algorithms.HW.internal.HWSModelComponents;
import com.ibm.watson.pm.util.IRegularSeasonSelector;
import com.ibm.watson.pm.util.RegularFFTSeasonSelector;

/**
 * Holt-Winters base: the season length is given or found by a season selector on the training
 * data; level, trend and seasonal components are initialized from the first training seasons, and
 * the smoothing factors are searched on a grid (step {@link HWConstants#DEFAULT_PARAMETER_SEARCH_STEP})
 * for the least sum of squared one-step errors over the rest of the training data.
 * <p>
 * Seasonal slot i of the circular buffer holds the component of the samples whose index is i
 * modulo the season length; totalSamples counts the samples the components have absorbed.
 */
public abstract class HWSAlgorithm extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = -1563003549434733020L;

	protected HWSModelComponents modelComponents = new HWSModelComponents();
	protected int totalSamples;
	protected int samplesPerSeason;
	protected double alphaLevel = HWConstants.DEFAULT_ALPHA_LEVEL;
	protected double betaSlope = HWConstants.DEFAULT_GAMMA_SLOPE;
	protected double gammaSeasonal = HWConstants.DEFAULT_BETA_SEASONAL;

	private final IRegularSeasonSelector seasonSelector;
	/** The season length when no selector is given, else the longest season the selector may pick (0: no cap). */
	private final int seasonLength;
	private final int initialTrainingSeasons;
	private final int minTrainingSamples;

	protected HWSAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, boolean computeSeasonality, int samplesPerSeason, int initialTrainingSeasons) {
		this(errorHistoryLength, useFullErrorHistory, 0, computeSeasonality ? new RegularFFTSeasonSelector() : null, samplesPerSeason, initialTrainingSeasons, 0);
	}

	protected HWSAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, IRegularSeasonSelector seasonSelector, int maxSeasonLength, int initialTrainingSeasons) {
		this(errorHistoryLength, useFullErrorHistory, 0, seasonSelector, maxSeasonLength, initialTrainingSeasons, 0);
	}

	protected HWSAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, int numDataHeldOut, IRegularSeasonSelector seasonSelector, int samplesPerSeason, int initialTrainingSeasons, int minTrainingSamples) {
		super(errorHistoryLength, useFullErrorHistory, numDataHeldOut);
		if (seasonSelector == null && samplesPerSeason <= 0)
			throw new IllegalArgumentException("samplesPerSeason must be positive when no season selector is given: " + samplesPerSeason);
		if (initialTrainingSeasons < 0 || minTrainingSamples < 0)
			throw new IllegalArgumentException("initialTrainingSeasons and minTrainingSamples must not be negative");
		this.seasonSelector = seasonSelector;
		this.seasonLength = Math.max(0, samplesPerSeason);
		this.initialTrainingSeasons = initialTrainingSeasons;
		this.minTrainingSamples = minTrainingSamples;
		this.samplesPerSeason = seasonSelector == null ? samplesPerSeason : 1;
	}

	/** Whether a value can be used to update the model (finite). */
	protected boolean isValid(double y) {
		return !Double.isNaN(y) && !Double.isInfinite(y);
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		int seasons = Math.max(1, initialTrainingSeasons);
		int needed;
		if (seasonSelector == null)
			needed = seasonLength * seasons + 1;
		else if (seasonLength > 0)
			needed = Math.max(seasonSelector.getRequiredSamples(seasonLength), seasonLength * seasons) + 1;
		else
			needed = minTrainingSamples > 0 ? 0 : 2 * HWConstants.DEFAULT_PERIODS_PER_SEASON * HWConstants.DEFAULT_INIT_SEASONS;
		return Math.max(Math.max(3, needed), minTrainingSamples);
	}

	@Override
	protected int trainModel(double... y) throws PMException {
		int s = seasonLength;
		if (seasonSelector != null) {
			int cap = seasonLength > 0 ? seasonLength : y.length / 2;
			s = seasonSelector.getSeasonLength(y, cap);
			if (s < 2)
				s = 1;
		}
		HWSModelComponents p = new HWSModelComponents(0, 0, s);
		int more = computeModelParameters(s, y, p);
		if (more <= 0) {
			samplesPerSeason = s;
			modelComponents = p;
		}
		return more;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		modelComponents = new HWSModelComponents();
		totalSamples = 0;
		if (seasonSelector != null)
			samplesPerSeason = 1;
	}

	protected abstract int computeModelParameters(int numberPeriodsPerSeason, double[] initializationSamples, HWSModelComponents p) throws PMException;

	/**
	 * Initializes p from the first seasons of the samples and searches alpha, beta and gamma.
	 * On return p holds the components after all samples, totalSamples is the sample count, and the
	 * training one-step errors seed the error history.
	 *
	 * @return 0 when trained, else the number of further samples needed
	 */
	protected int computeModelParameters(int s, double[] y, HWSModelComponents p, boolean multiplicative) throws PMException {
		int seasons = initialTrainingSeasons > 0 ? initialTrainingSeasons : Math.max(1, Math.min(2, y.length / s));
		int initCount = seasons * s;
		if (y.length <= initCount)
			return initCount + 1 - y.length;
		HWSModelComponents init = initialComponents(s, seasons, y, multiplicative);

		double step = HWConstants.DEFAULT_PARAMETER_SEARCH_STEP;
		int steps = (int) Math.round(1 / step);
		double bestSSE = Double.POSITIVE_INFINITY;
		double[] best = { alphaLevel, betaSlope, gammaSeasonal };
		samplesPerSeason = s;
		boolean wasInitialized = initialized;
		initialized = true; // forecastAhead answers only for an initialized model
		try {
			for (int ia = 1; ia < steps; ia++) {
				for (int ib = 1; ib < steps; ib++) {
					for (int ig = s > 1 ? 1 : 0; ig < steps; ig++) {
						double a = ia * step, b = ib * step, g = ig * step;
						alphaLevel = a;
						betaSlope = b;
						gammaSeasonal = g;
						double sse = run(init, initCount, y, null);
						if (sse < bestSSE) {
							bestSSE = sse;
							best = new double[] { a, b, g };
						}
						if (s == 1)
							break;
					}
				}
			}
			if (Double.isInfinite(bestSSE))
				throw new PMException("no smoothing factors fit the training data");
			alphaLevel = best[0];
			betaSlope = best[1];
			gammaSeasonal = best[2];
			clearErrors();
			run(init, initCount, y, this);
		} finally {
			initialized = wasInitialized;
		}
		p.setLevel(modelComponents.level);
		p.setTrend(modelComponents.trend);
		p.setSeasonality(modelComponents.seasonality);
		return 0;
	}

	/** Runs the update from the initial components over y[from..]; returns the sum of squared one-step errors. */
	private double run(HWSModelComponents init, int from, double[] y, HWSAlgorithm errorSink) throws PMException {
		modelComponents = init.clone();
		totalSamples = from;
		double sse = 0;
		for (int i = from; i < y.length; i++) {
			double e = y[i] - forecastAhead(1);
			sse += e * e;
			if (errorSink != null)
				errorSink.addError(e);
			updateInitializedModel(y[i]);
		}
		return Double.isNaN(sse) ? Double.POSITIVE_INFINITY : sse;
	}

	/**
	 * Level and trend as of the last initialization sample from the season means; seasonal slot i
	 * from the mean over the seasons of each sample's difference from (or ratio to) the trend line.
	 */
	private static HWSModelComponents initialComponents(int s, int seasons, double[] y, boolean multiplicative) {
		double[] means = new double[seasons];
		for (int j = 0; j < seasons; j++) {
			for (int i = 0; i < s; i++)
				means[j] += y[j * s + i];
			means[j] /= s;
		}
		double trend = seasons > 1 ? (means[seasons - 1] - means[0]) / ((seasons - 1) * s) : 0;
		double level = means[seasons - 1] + trend * (s - 1) / 2.0;
		HWSModelComponents c = new HWSModelComponents(level, trend, s);
		for (int i = 0; i < s; i++) {
			double sum = 0;
			for (int j = 0; j < seasons; j++) {
				double line = means[j] + trend * (i - (s - 1) / 2.0);
				sum += multiplicative ? (line == 0 ? 1 : y[j * s + i] / line) : y[j * s + i] - line;
			}
			c.seasonality.setValue(i, sum / seasons);
		}
		return c;
	}

	@Override
	public String toString() {
		if (!isInitialized())
			return getAlgorithmName() + "(uninitialized, needs " + getMinimumTrainingBufferSize() + " samples)";
		return String.format("%s(samplesPerSeason=%d, alpha=%.2f, beta=%.2f, gamma=%.2f, level=%.4f, trend=%.4f)", getAlgorithmName(), samplesPerSeason,
				alphaLevel, betaSlope, gammaSeasonal, modelComponents.level, modelComponents.trend);
	}
}
