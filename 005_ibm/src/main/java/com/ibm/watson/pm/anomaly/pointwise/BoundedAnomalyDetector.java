package com.ibm.watson.pm.anomaly.pointwise;

import com.ibm.watson.pm.models.IForecastingModel;

/**
 * A bound detector tied to the model whose bounds it checks.
 */
public class BoundedAnomalyDetector extends BoundForecastingDetector {

	private static final long serialVersionUID = -1102488330389318553L;

	private final IForecastingModel model;

	public BoundedAnomalyDetector(IForecastingModel model, double confidence) {
		super(confidence);
		this.model = model;
	}

	public IForecastingModel getModel() {
		return model;
	}
}
