package com.ibm.watson.pm.algorithms.metrics;

import java.io.Serializable;

/**
 * Makes one metric per scored algorithm.
 */
public interface IForecastMetricFactory extends Serializable {

	/** The longest horizon the metrics score. */
	int getHorizonLength();

	IForecastMetric createEstimator();
}
