/*
 * Forecasts a series of discrete states with a Markov model of the given order. trainModel feeds
 * each segment of order+1 observations to the model as a context and its next state, records the
 * mean spacing and the last tick, and keeps the final order states as the context for predict.
 * predict takes the top entry of the model's histogram and spreads its states over ticks after the
 * last training tick. resetModel restores the same empty state the constructor sets.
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
	private static final long serialVersionUID = -3248592365821615883L;

	private MarkovModel<T> model;
	private int order;
	private List<T> history;

	private double avgInterArrivalTime;
	private long lastTimeUpdated;


	MarkovForecastingModel(int order) {
		this.order = order;
		this.model = new MarkovModel<>(order);
		this.history = null;
		this.avgInterArrivalTime = -1;
		this.lastTimeUpdated = -1;
	}

	@Override
	public void resetModel() {
		this.model = new MarkovModel<>(order);
		this.history = null;
		this.avgInterArrivalTime = -1;
		this.lastTimeUpdated = -1;
	}

	@Override
	public boolean trainModel(ObservationCollection<T> observations) {
		// At least order+1 observations are needed to form one segment; with fewer, nothing is
		// learned and false is returned.
		if (observations.size() <= order) {
			return false;
		}

		this.avgInterArrivalTime = observations.toTimeSeriesStream().reduce(GeneralReducers.describeTime()).meanInterArrivalTime;
		this.lastTimeUpdated = observations.last().getTimeTick();


		ObservationCollection<Segment<T>> segments = observations.toTimeSeriesStream().segment(order + 1).collect();
		for (Observation<Segment<T>> obs : segments) {
			List<T> values = obs.getValue().toCollection().stream().map(o -> o.getValue()).collect(Collectors.toList());

			// For example, with order 2 and segment values [a, b, c], the model learns that [a, b]
			// is followed by c, and if this is the last segment the history becomes [b, c].
			this.model.update(values.subList(0, values.size() - 1), values.get(values.size() - 1));

			if (obs.getTimeTick() == segments.last().getTimeTick()) {
				this.history = values.subList(1, values.size());
			}
		}

		return true;
	}

	@Override
	public ObservationCollection<Prediction<T>> predict(int numPredictions, double confidence) {
		final Histogram<List<T>> predict = this.model.predict(this.history, numPredictions);

		Optional<ItemWeight<List<T>>> optMax = predict.getMax();
		if (optMax.isPresent()) {
			TSBuilder<Prediction<T>> result = Observations.newBuilder();
			List<T> predictionValues = optMax.get().item;
			// There is one observation per element of the chosen list. With last tick 100 and mean
			// spacing 2.5, the ticks are 102 and 105 after truncation to long. Bounds are null and
			// the error is NaN, since confidence is not used.
			for (int i = 0; i < predictionValues.size(); i++) {
				result.add(new Observation<>((long) (this.lastTimeUpdated + (i+1) * this.avgInterArrivalTime),
						new Prediction<>(predictionValues.get(i), null, null, Double.NaN)));
			}
			return result.result();
		} else {
			// Reached when the histogram has no maximum entry for the current history.
			throw new TSRuntimeException("The final state in this TimeSeries is a unique state");
		}
	}


}
