/*
 * Scans a time range of Double observations and emits an Anomaly for each point that the
 * BoundForecastingDetector flags against the forecasting model. Each Anomaly holds the
 * observation, the forecast at its tick and the forecast bounds. Each point is checked before it
 * is optionally fed to the model, so it is judged by a model that has not yet seen it. When
 * updateModel is set, the model changes during evaluate, which is why clone copies the model by
 * serialization instead of sharing it.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.Anomaly;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

/**
 * Uses a BoundForecastingDetector to report anomalous points together with the forecast and its bounds.
 */
class AnomalyDetectionWithInfoTransform extends UnaryTransform<Double, Anomaly> 
{
	private BoundForecastingDetector boundForecastingDetector;
	/**
	 * Used by both evaluate and clone; it is changed in place when updateModel is true.
	 */
	private IForecastingModel forecastingModel;
	private boolean updateModel;
	/**
	 * Used both to build the detector and to request the bounds reported with each anomaly.
	 */
	private double confidence;

	/**
	 * This will create a transformer that uses and pre trained model and never update it. 
	 * Meaning the same model will be used for the entire collection of points being transformed.
	 * @param forecastingModel
	 * @param confidence
	 */
	AnomalyDetectionWithInfoTransform(IForecastingModel forecastingModel, double confidence){
		this.forecastingModel = forecastingModel;
		// The detector is built from confidence rather than passed in, so clone can rebuild an
		// equal one from the stored level.
		this.boundForecastingDetector = new BoundForecastingDetector(confidence);
		this.updateModel = false;
		this.confidence = confidence;
	}

	/**
	 * This will create a transformer that uses and pre trained model and may update that model on the fly. 
	 * @param forecastingModel
	 * @param confidence
	 * @param updateModel
	 */
	AnomalyDetectionWithInfoTransform(IForecastingModel forecastingModel, double confidence, boolean updateModel){
		this.forecastingModel = forecastingModel;
		this.boundForecastingDetector = new BoundForecastingDetector(confidence);
		this.updateModel = updateModel;
		this.confidence = confidence;
	}
	
	@Override
	public ObservationCollection<Anomaly> evaluate(long t1, long t2, boolean inclusive) {
		TSBuilder<Anomaly> tsBuilder = Observations.newBuilder();
		
		getTimeSeries().getValues(t1, t2, inclusive).forEach(x -> {
			// Before the model is initialized no point can be flagged, but points may still train
			// it below.
			if(forecastingModel.isInitialized()){
				if(boundForecastingDetector.isAnomaly(forecastingModel, x.getTimeTick(), x.getValue())) {
					// The forecast is stored as an observation at the same tick so it can be
					// compared with the actual value.
					Observation<Double> forecasted = new Observation<>(x.getTimeTick(), forecastingModel.forecastAt((x.getTimeTick())));
					// The bounds array is boxed into a list to fit the Anomaly container.
					List<Double> bounds = DoubleStream.of(forecastingModel.boundsAt(x.getTimeTick(), confidence)).boxed().collect(Collectors.toList());
					
					tsBuilder.add(new Observation<Anomaly>(x.getTimeTick(), new Anomaly(x, forecasted, bounds)));
				}
			} 
			// Only ticks later than the model's last update are fed in, so repeated or
			// out-of-order points are skipped; a PMException is printed and the scan continues.
			if((forecastingModel.getLastTimeUpdated() < x.getTimeTick()) && updateModel) {
				try {
					forecastingModel.updateModel(TimeUnits.Undefined, x.getTimeTick(), x.getValue());
				} catch (PMException e) {
					e.printStackTrace();
				}
			}
		});

		return tsBuilder.result();
	}

	@Override
	public Object clone() {
		try 
		{
			// Writing and reading the model through an in-memory object stream yields an
			// independent copy, so updates made by the clone do not touch this instance's model;
			// this needs the model's classes to be Serializable.
			ByteArrayOutputStream baStreamModelOutput = new ByteArrayOutputStream();
			ObjectOutputStream ooStreamModelOutput = new ObjectOutputStream(baStreamModelOutput);
			ooStreamModelOutput.writeObject(forecastingModel);

			ByteArrayInputStream baStreamModelInput = new ByteArrayInputStream(baStreamModelOutput.toByteArray());
			ObjectInputStream oStreamModelInput = new ObjectInputStream(baStreamModelInput);
			IForecastingModel model = (IForecastingModel) oStreamModelInput.readObject();

			return new AnomalyDetectionWithInfoTransform(model, this.confidence, this.updateModel);
		} catch (IOException | ClassNotFoundException e) {
			// On a serialization failure the error is printed and null is returned.
			e.printStackTrace();
		}

		return null;
	}
}
