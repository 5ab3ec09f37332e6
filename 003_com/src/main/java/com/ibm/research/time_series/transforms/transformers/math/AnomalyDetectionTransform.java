package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.watson.pm.models.IForecastingModel;
import com.ibm.watson.pm.timeseries.TimeUnits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Uses a BoundForecastingDetector to keep only the anomalous points.
 */
class AnomalyDetectionTransform extends UnaryTransform<Double, Double> 
{
	private BoundForecastingDetector boundForecastingDetector;
	private IForecastingModel forecastingModel;
	private boolean updateModel;

	/**
	 * This will create a transformer that uses and pre trained model and never update it. 
	 * Meaning the same model will be used for the entire collection of points being transformed.
	 * @param forecastingModel
	 * @param boundForecastingDetector
	 */
	AnomalyDetectionTransform(IForecastingModel forecastingModel, BoundForecastingDetector boundForecastingDetector){
		this.forecastingModel = forecastingModel;
		this.boundForecastingDetector = boundForecastingDetector;
		// With updateModel false the model is never changed, so every point is judged by the same
		// model.
		updateModel = false;
	}

	/**
	 * This will create a transformer that uses and pre trained model and may update that model on the fly. 
	 * @param forecastingModel
	 * @param boundForecastingDetector
	 * @param updateModel
	 */
	AnomalyDetectionTransform(IForecastingModel forecastingModel, BoundForecastingDetector boundForecastingDetector, boolean updateModel){
		this.forecastingModel = forecastingModel;
		this.boundForecastingDetector = boundForecastingDetector;
		this.updateModel = updateModel;
	}
	
	@Override
	public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
		TSBuilder<Double> tsBuilder = Observations.newBuilder();
		// Each point is tested against the model before the model is updated with it, so a point
		// is never judged by a model that already includes it.
		getTimeSeries().getValues(t1, t2, inclusive).forEach(x -> {
			// Points seen while the model is not yet initialized are never reported. They can
			// still train the model when updateModel is set.
			if(forecastingModel.isInitialized()){
				if(boundForecastingDetector.isAnomaly(forecastingModel, x.getTimeTick(), x.getValue()))
					tsBuilder.add(new Observation<Double>(x));
			} 
			// Only strictly newer ticks update the model. A failed update is printed and the next
			// point is still processed.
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
			// Clones get their own copy of the model through Java serialization, so on-the-fly
			// updates in one clone do not touch another. The detector instance is still shared.
			ByteArrayOutputStream baStreamModelOutput = new ByteArrayOutputStream();
			ObjectOutputStream ooStreamModelOutput = new ObjectOutputStream(baStreamModelOutput);
			ooStreamModelOutput.writeObject(forecastingModel);

			ByteArrayInputStream baStreamModelInput = new ByteArrayInputStream(baStreamModelOutput.toByteArray());
			ObjectInputStream oStreamModelInput = new ObjectInputStream(baStreamModelInput);
			IForecastingModel model = (IForecastingModel) oStreamModelInput.readObject();

			return new AnomalyDetectionTransform(model, this.boundForecastingDetector, this.updateModel);
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Reached only when serialization fails; the caller then gets null.
		return null;
	}
}
