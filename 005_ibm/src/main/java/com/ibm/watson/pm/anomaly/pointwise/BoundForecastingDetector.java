package com.ibm.watson.pm.anomaly.pointwise;

import com.ibm.watson.pm.models.IForecastingModel;

import java.io.Serializable;

/**
 * A value is anomalous when it lies outside the model's bounds at its time for the confidence.
 * An uninitialized model finds no anomalies.
 */
public class BoundForecastingDetector implements Serializable {

	private static final long serialVersionUID = 4178926357112540914L;

	private final double confidence;

	public BoundForecastingDetector(double confidence) {
		if (confidence < 0 || confidence > 1)
			throw new IllegalArgumentException("confidence must be between 0 and 1: " + confidence);
		this.confidence = confidence;
	}

	public boolean isAnomaly(IForecastingModel model, long time, double value) {
		if (!model.isInitialized())
			return false;
		double[] bounds = model.boundsAt(time, confidence);
		return value < bounds[0] || value > bounds[1];
	}
}
