/*
 * Static factories that build untrained forecasting models. The Double-valued ones wrap an
 * IForecastingModel in DoubleObservationForecastingModel, while vector and generic-state
 * forecasting use this package's own VAR and Markov implementations.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.watson.pm.algorithms.BATS.BATSAlgorithm;
import com.ibm.watson.pm.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.watson.pm.algorithms.average.RegularAveraging;
import com.ibm.watson.pm.algorithms.linear.RegularLinear;
import com.ibm.watson.pm.models.ForecastingModel;
import com.ibm.watson.pm.models.IForecastingModel;

import java.util.List;

public class Forecasters {
	/**
	 * Wraps the caller's model directly, so training through the result also changes that same
	 * IForecastingModel instance.
	 */
	public static ObservationForecastingModel<Double> general(IForecastingModel fm) {
		return new DoubleObservationForecastingModel(fm);
	}
    public static ObservationForecastingModel<Double> average() {
    	return new DoubleObservationForecastingModel(new ForecastingModel(new RegularAveraging()));
    }
    public static ObservationForecastingModel<Double> arima() {
    	return new DoubleObservationForecastingModel(new ForecastingModel(new RegularARIMAAlgorithm()));
    }
    public static ObservationForecastingModel<Double> linear() {
    	return new DoubleObservationForecastingModel(new ForecastingModel(new RegularLinear()));
    }
    /**
     * Both arguments go unchanged to BATSAlgorithm, and each call builds a fresh ForecastingModel
     * around it.
     */
    public static ObservationForecastingModel<Double> bats(int trainingSampleSize, boolean boxCox) {
    	ForecastingModel fm = new ForecastingModel(new BATSAlgorithm(trainingSampleSize, boxCox));
    	return new DoubleObservationForecastingModel(fm);
    }

	/**
	 * historyLen is the number of past steps per variable used as regressors; training only
	 * succeeds when it is smaller than the number of observations.
	 */
	public static ObservationForecastingModel<List<Double>> var(final int historyLen) {
		return new VectorAutoRegressionForecastingModel(historyLen);
	}

	public static <T> ObservationForecastingModel<T> markov(final int order) {
		return new MarkovForecastingModel<T>(order);
	}
}
