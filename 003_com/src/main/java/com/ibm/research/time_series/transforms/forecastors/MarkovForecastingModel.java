/*
 * Forecasts the most likely sequence of upcoming values with a Markov model of the given order.
 * trainModel cuts the observations into segments of order+1 values and updates the model with each
 * one. It keeps the last order values as history and records the last tick and the mean
 * inter-arrival time. predict needs all of these, so it must follow a successful trainModel;
 * resetModel restores the constructor state.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ts_functions.algorithms.markov.Histogram;
import com.ibm.research.time_series.ts_functions.algorithms.markov.ItemWeight;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class MarkovForecastingModel<T> implements ObservationForecastingModel<T> {
	private MarkovModel<T> model;
	private int order;
	/**
	 * The last order values seen in training, the state predict starts from; null until trainModel
	 * succeeds.
	 */
	private List<T> history;
	/**
	 * Both this and lastTimeUpdated are -1 until training; predict derives its timestamps from
	 * them.
	 */
	private double avgInterArrivalTime;
	private long lastTimeUpdated;
	
	MarkovForecastingModel(int order) {
		this.order = order;
		model = new MarkovModel<>(order);
		history = null;
		avgInterArrivalTime = -1;
		lastTimeUpdated = -1;
	}
	
	@Override
	public void resetModel() {
		model = new MarkovModel<>(order);
		history = null;
		avgInterArrivalTime = -1;
		lastTimeUpdated = -1;
	}

	@Override
	/**
	 * If the observations contains enough data it will train the model and returns true otherwise it will do nothing
	 * and return false
	 */
	public boolean trainModel(ObservationCollection<T> observations) {
		// With order or fewer observations the model, history and timing fields are left
		// untouched.
		if (observations.size() <= order)
			return false;
		
		avgInterArrivalTime = observations.toTimeSeriesStream().reduce(GeneralReducers.describeTime()).meanInterArrivalTime;
		lastTimeUpdated = observations.last().getTimeTick();
		
		ObservationCollection<Segment<T>> segments = observations.toTimeSeriesStream().segment(order + 1).collect();
		
		// each segment holds order states followed by the state that came next; the last segment seeds the history
		for (Observation<Segment<T>> obs : segments) {
			List<T> values =  obs.getValue().toCollection().stream().map(Observation::getValue).collect(Collectors.toList());
			// For order 2 and segment a, b, c the model learns that state [a, b] was followed by
			// c.
			model.update(values.subList(0, values.size()-1), values.get(values.size()-1));
			
			// For a final segment b, c, d the history becomes [c, d], the most recent order
			// values.
			if (obs.getTimeTick() == segments.last().getTimeTick()) 
				history = values.subList(1, values.size());
		}
			
		return true;
	}

	@Override
	public ObservationCollection<Prediction<T>> predict(int numPredictions, double confidence) {
		Histogram<List<T>> predict = model.predict(history, numPredictions);
		
		// The histogram weighs candidate sequences of upcoming values; only the heaviest is
		// returned, and an empty histogram raises the exception below.
		Optional<ItemWeight<List<T>>> optMax = predict.getMax();
		if (optMax.isPresent()) {
			TSBuilder<Prediction<T>> result = Observations.newBuilder();
			List<T> predictionValues = optMax.get().item;
			for (int i = 0; i < predictionValues.size(); i++) {
				// Timestamps step by the mean inter-arrival time and are truncated to long, e.g.
				// last tick 100 and mean 2.5 give 102, 105, 107.
				result.add(new Observation<Prediction<T>>((long)(lastTimeUpdated + ((i+1) * avgInterArrivalTime)), 
						new Prediction<T>(predictionValues.get(i), null, null, Double.NaN)));
			}
			
			return result.result();
		} else {
			throw new TSRuntimeException("The final state in this TimeSeries is a unique state");
		}
	}


}
