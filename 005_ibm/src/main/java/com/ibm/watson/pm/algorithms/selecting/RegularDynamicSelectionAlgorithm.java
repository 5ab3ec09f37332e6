package com.ibm.watson.pm.algorithms.selecting;

import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.algorithms.metrics.MSEForecastMetricFactory;

/**
 * Keeps all default algorithms up to date and forecasts each horizon with the one whose forecasts
 * have had the least error so far. Training is complete once one member is trained.
 */
public class RegularDynamicSelectionAlgorithm extends AbstractRegularSelectingAlgorithm {

	private static final long serialVersionUID = -8019239405263394337L;

	/** @param minTrainingData values before the first training, more than 1 */
	public RegularDynamicSelectionAlgorithm(int minTrainingData) {
		super(minTrainingData, new MSEForecastMetricFactory(), 0, false, defaultAlgorithms(1, true, minTrainingData));
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		return minTrainingData;
	}

	@Override
	protected boolean isTrainingComplete() {
		return getInitializedCount() > 0;
	}

	@Override
	protected boolean maintainAllAlgorithms() {
		return true;
	}

	@Override
	protected void algorithmsChanged() {
		// the choice is made per query from the metrics
	}

	@Override
	public IRegularOnlineAlgorithm getAlgorithm(int stepsAhead) {
		int index = getMetricIndexWithLowestForecastError(stepsAhead);
		return index < 0 ? null : algorithms[index];
	}
}
