package com.ibm.watson.pm.algorithms.segmented;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.AbstractRegularOnlineAlgorithm;
import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.util.IRegularSeasonSelector;

/**
 * Splits the series by season phase: the season length is found by the selector on the training
 * data, and the values at each phase form their own series with their own segment model. A
 * horizon is answered by the model of its phase, so many steps ahead as that phase recurs.
 */
abstract class RegularSegmentedAlgorithm extends AbstractRegularOnlineAlgorithm {

	private static final long serialVersionUID = 3300455736303716569L;

	private final IRegularSeasonSelector seasonSelector;
	private final int maxSeasonLength;
	private IRegularOnlineAlgorithm[] segments;
	private long count;

	RegularSegmentedAlgorithm(int errorHistoryLength, boolean useFullErrorHistory, IRegularSeasonSelector seasonSelector, int maxSeasonLength) {
		super(errorHistoryLength, useFullErrorHistory, 0);
		this.seasonSelector = seasonSelector;
		this.maxSeasonLength = maxSeasonLength;
	}

	/** A new, untrained model for the values of one phase. */
	protected abstract IRegularOnlineAlgorithm newSegmentModel();

	/** The values one segment model needs before it forecasts. */
	protected abstract int getSegmentTrainingSize();

	@Override
	public int getMinimumTrainingBufferSize() {
		int s = maxSeasonLength > 0 ? maxSeasonLength : 2;
		return Math.max(seasonSelector.getRequiredSamples(s), s * getSegmentTrainingSize());
	}

	@Override
	protected int trainModel(double... y) throws PMException {
		int s = seasonSelector.getSeasonLength(y, maxSeasonLength > 0 ? maxSeasonLength : y.length / 2);
		if (s < 2)
			s = 1;
		int needed = s * getSegmentTrainingSize();
		if (y.length < needed)
			return needed - y.length;
		segments = new IRegularOnlineAlgorithm[s];
		for (int i = 0; i < s; i++)
			segments[i] = newSegmentModel();
		count = 0;
		for (double v : y)
			updateInitializedModel(v);
		return 0;
	}

	@Override
	protected void updateInitializedModel(double y) throws PMException {
		segments[(int) (count % segments.length)].updateModel(y);
		count++;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		segments = null;
		count = 0;
	}

	/** The segment of the horizon's phase. */
	private IRegularOnlineAlgorithm segment(int stepsAhead) {
		return segments[(int) ((count - 1 + stepsAhead) % segments.length)];
	}

	/** The segment's own horizon: how many values of its phase lie up to the horizon. */
	private int segmentSteps(int stepsAhead) {
		return Math.floorDiv(stepsAhead + segments.length - 1, segments.length);
	}

	@Override
	public double forecastAhead(int stepsAhead) {
		if (!isInitialized())
			return Double.NaN;
		return segment(stepsAhead).forecastAhead(segmentSteps(stepsAhead));
	}

	@Override
	public double errorAhead(int stepsAhead) {
		if (!isInitialized())
			return Double.NaN;
		return segment(stepsAhead).errorAhead(segmentSteps(stepsAhead));
	}

	@Override
	public double[] boundsAhead(int stepsAhead, double confidence) {
		if (!isInitialized())
			return bounds(Double.NaN, Double.NaN, confidence);
		return segment(stepsAhead).boundsAhead(segmentSteps(stepsAhead), confidence);
	}

	@Override
	public String toString() {
		return getAlgorithmName() + "(segments=" + (segments == null ? "?" : segments.length) + ")";
	}
}
