/*
 * Forecasts vectors of doubles with a vector autoregression model. trainModel turns the
 * observations into one array per vector component, trains a VectorAutoregressionModel with the
 * configured history length, and records the last tick and the mean spacing. predict then steps
 * the model once per requested point and stamps each result at an evenly spaced tick. The
 * confidence argument does not affect the output.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

class VectorAutoRegressionForecastingModel implements ObservationForecastingModel<List<Double>> {
	private VectorAutoregressionModel model;
	private int historyLength;
	/**
	 * The mean spacing between observations, truncated to whole ticks; -1 until training.
	 */
	private long averageInterArrivalTime;
	private long lastTimeUpdated;
	
	@Override
	public void resetModel() {
		this.model = null;
		averageInterArrivalTime = -1;
		lastTimeUpdated = -1;
	}

	@Override
	public boolean trainModel(ObservationCollection<List<Double>> observations) {
		// Training is refused when there is at most one observation or historyLength is not
		// below that count.
		if (observations.size() <= 1 || historyLength >= observations.size())
			return false;
		
		// Switch in to a two dimensional structure
		int vectorLength = observations.first().getValue().size();
		// Transposes one row per observation into one row per component, e.g. [1,2], [3,4], [5,6]
		// become [[1,3,5],[2,4,6]]; the width comes from the first observation.
		double[][] tsVectors = IntStream.range(0, vectorLength).mapToObj(i -> 
		observations.toTimeSeriesStream().map(x -> x.get(i)).collect().stream().mapToDouble(Observation::getValue).toArray()).toArray(double[][]::new);
		
		
		model = VectorAutoregressionModel.train(tsVectors, historyLength);
		// The cast drops the fraction, so a mean of 2.5 becomes 2.
		averageInterArrivalTime = (long)observations.toTimeSeriesStream().reduce(GeneralReducers.describeTime()).meanInterArrivalTime;
		lastTimeUpdated = observations.last().getTimeTick();
		return true;
	}

	@Override
	public ObservationCollection<Prediction<List<Double>>> predict(int numPredictions, double confidence) {
		TSBuilder<Prediction<List<Double>>> tsBuilder = Observations.newBuilder();
		for (int i = 1; i <= numPredictions; i++) {
			// e.g. last tick 100 and spacing 2 give 102, 104, 106.
			long predictionTimestamp = lastTimeUpdated + averageInterArrivalTime * i;
			// no bounds are computed for vector predictions
			// predict(1) advances the model's history, so each call gives the next step.
			Prediction<List<Double>> prediction = 
					new Prediction<List<Double>>(DoubleStream.of(model.predict(1)).boxed().collect(Collectors.toList()), null, null, Double.NaN);
			tsBuilder.add(predictionTimestamp, prediction);
		}
		
		return tsBuilder.result();
	}
	
	/**
	 * The model stays null until trainModel succeeds, so predict must not run first.
	 */
	VectorAutoRegressionForecastingModel(int historyLength) {
		this.historyLength = historyLength;
		model = null;
		averageInterArrivalTime = -1;
		lastTimeUpdated = -1;
	}
}
