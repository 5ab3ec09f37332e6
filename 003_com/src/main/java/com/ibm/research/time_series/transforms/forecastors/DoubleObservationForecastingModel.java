/*
 * Adapts an IForecastingModel to the ObservationForecastingModel interface for Double values.
 * trainModel feeds observations one by one into the wrapped model, and predict asks it for
 * forecasts, bounds and errors at evenly spaced future ticks. All state lives in the wrapped
 * model, so resetModel simply delegates.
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
	
	@Override
	public void resetModel() {
		fm.resetModel();
	}

	@Override
	public boolean trainModel(ObservationCollection<Double> observations) {
		for (Observation<Double> obs : observations) {
			try {
				// Null values are skipped, and so are ticks that are not after the model's last
				// update, so duplicate and out-of-order points never reach updateModel; a
				// PMException on one point is printed and the loop moves on.
				if (obs.getValue() != null && fm.getLastTimeUpdated() < obs.getTimeTick())
					fm.updateModel(TimeUnits.Undefined, obs.getTimeTick(), obs.getValue());
			} catch (PMException e) {
				e.printStackTrace();
			}
		}
		
		// Success means the wrapped model became initialized, not that every point was accepted.
		return fm.isInitialized();
	}

	@Override
	public ObservationCollection<Prediction<Double>> predict(int numPredictions, double confidence) {
		TSBuilder<Prediction<Double>> result = Observations.newBuilder();
		for (int i = 1; i <= numPredictions; i++) {
			// Ticks step by the model's average interval from its last update, e.g. last 100 and
			// interval 10 give 110, 120, 130 for three predictions.
			long nextValueTime = fm.getLastTimeUpdated() + (fm.getAverageInterval() * i);
			double[] bounds = fm.boundsAt(nextValueTime, confidence);
			Prediction<Double> prediction = new Prediction<>(fm.forecastAt(nextValueTime), bounds[0], bounds[1], fm.errorAt(nextValueTime));
			result.add(new Observation<Prediction<Double>>(nextValueTime, prediction));
		}
		return result.result();
	}
}
