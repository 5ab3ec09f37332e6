/*
 * Adapts an IForecastingModel to the ObservationForecastingModel interface for Double values.
 * trainModel feeds each usable observation into the wrapped model, and predict asks that model for
 * forecasts, bounds and errors at evenly spaced future ticks. All state lives in the wrapped
 * model, so getFm, resetModel and both methods act on the same instance.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class DoubleObservationForecastingModel implements ObservationForecastingModel<Double>, Serializable {

	private static final Logger logger = Logger.getLogger(DoubleObservationForecastingModel.class);

	private static final long serialVersionUID = -3778893192989896318L;

	private IForecastingModel fm;

	public DoubleObservationForecastingModel(IForecastingModel fm) {
		this.fm = fm;
	}

	public IForecastingModel getFm() {
		return this.fm;
	}

	@Override
	public void resetModel() {
		this.fm.resetModel();
	}

	@Override
	public boolean trainModel(ObservationCollection<Double> observations) {
		// Stays true only if no update threw; a failed observation is logged and the loop goes on
		// with the rest.
		boolean allUpdated = true;
		for (Observation<Double> obs : observations) {
			try {
				// Null values are skipped, as are ticks not strictly after the model's last
				// update, so duplicate or out-of-order ticks never reach updateModel.
				if (obs.getValue() != null && this.fm.getLastTimeUpdated() < obs.getTimeTick()) {
					this.fm.updateModel(TimeUnits.Undefined, obs.getTimeTick(), obs.getValue());
				}
			} catch (PMException e) {
				logger.error("Model update failed at time tick " + obs.getTimeTick(), e);
				allUpdated = false;
			}
		}
		// Even when every update succeeds, false is returned until the wrapped model reports
		// itself initialized.
		return allUpdated && this.fm.isInitialized();
	}

	@Override
	public ObservationCollection<Prediction<Double>> predict(final int numPredictions, final double confidence) {
		final TSBuilder<Prediction<Double>> result = Observations.newBuilder();
		for (int i = 1; i <= numPredictions; i++) {
			// Ticks step from the last update by the model's average interval; for example, last
			// tick 1000 and interval 60 give 1060, 1120 and 1180 for three predictions.
			final long nextValueTime = this.fm.getLastTimeUpdated() + this.fm.getAverageInterval() * i;
			final double[] bounds = this.fm.boundsAt(nextValueTime, confidence);

			final Prediction<Double> prediction = new Prediction<>(//
					this.fm.forecastAt(nextValueTime),//
					bounds[0], bounds[1],//
					this.fm.errorAt(nextValueTime));

			result.add(new Observation<>(nextValueTime,	prediction));
		}
		return result.result();
	}
}
