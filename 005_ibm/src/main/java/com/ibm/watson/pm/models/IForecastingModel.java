package com.ibm.watson.pm.models;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.TimeUnits;

import java.io.Serializable;

/**
 * A forecasting algorithm on a time axis: values are fed at increasing times, and forecasts,
 * errors and bounds are asked for at future times.
 */
public interface IForecastingModel extends Serializable {

	/** @throws PMException when time is not after the last update */
	void updateModel(TimeUnits units, long time, double value) throws PMException;

	/** Feeds the values of the series whose times are after the last update. */
	void updateModel(ITimeseries series) throws PMException;

	boolean isInitialized();

	void resetModel();

	/** The time of the last update, Long.MIN_VALUE before the first. */
	long getLastTimeUpdated();

	/** The mean interval between updates, 1 before the second. */
	long getAverageInterval();

	TimeUnits getTimeUnits();

	IForecastingAlgorithm getAlgorithm();

	double forecastAt(long time);

	double errorAt(long time);

	/** @return {lower, upper} holding the value at the time with the given probability */
	double[] boundsAt(long time, double confidence);
}
