package com.ibm.watson.pm.algorithms.metrics;

import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;

import java.io.Serializable;

/**
 * Scores an algorithm's forecasts against the values that follow.
 */
public interface IForecastMetric extends Serializable {

	/** Called with each new value before the algorithm absorbs it. */
	void update(double y, IRegularOnlineAlgorithm algorithm);

	void reset();

	/** The error at the horizon; NaN until known. */
	double getErrorMetric(int stepsAhead);
}
