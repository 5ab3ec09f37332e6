package com.ibm.research.time_series.core.forecasting;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Prediction;

import java.io.Serializable;

/**
 * A model that learns from observations and forecasts the ones after them.
 *
 * @param <T> value type
 */
public interface ObservationForecastingModel<T> extends Serializable {
    /** Forgets everything learned. */
    void resetModel();

    /**
     * @return whether the model could be trained on the observations
     */
    boolean trainModel(ObservationCollection<T> observations);

    /**
     * @return numPredictions forecasts after the last trained tick, bounds at the given confidence
     */
    ObservationCollection<Prediction<T>> predict(int numPredictions, double confidence);
}
