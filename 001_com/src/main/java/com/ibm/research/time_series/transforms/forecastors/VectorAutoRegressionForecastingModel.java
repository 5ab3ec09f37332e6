/*
 * Adapts VectorAutoregressionModel to ObservationForecastingModel for series whose values are
 * equal-length lists of doubles. trainModel splits the series into one double array per list
 * position, fits the model, and records the mean spacing and the last tick. predict then steps the
 * fitted model forward once per requested prediction. trainModel must return true before predict
 * is called, because the model field is only set there.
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
	private static final long serialVersionUID = -6883367970483104427L;

    private VectorAutoregressionModel model;
    private int historyLength;

    /**
     * Held in whole time units: the mean spacing is truncated, so 2.5 becomes 2.
     */
    private long averageInterArrivalTime;
    private long lastTimeUpdated;
    
    VectorAutoRegressionForecastingModel(int historyLength) {
        this.historyLength = historyLength;
        this.model = null;

        this.averageInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    @Override
    public void resetModel() {
        this.model = null;

        this.averageInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    @Override
    public boolean trainModel(ObservationCollection<List<Double>> observations) {
        // Fitting needs more observations than historyLength, so that at least one regression row
        // exists.
        if (observations.size() <= 1 || this.historyLength >= observations.size()) {
            return false;
        }

        // The first list's size sets the variable count; for example, observations [1,2], [3,4],
        // [5,6] become tsVectors {{1,3,5},{2,4,6}}.
        final int vectorLength = observations.first().getValue().size();
        final double[][] tsVectors = IntStream.range(0, vectorLength)
                .mapToObj( i -> observations.toTimeSeriesStream()
                        .<Double>map(x -> x.get(i))
                        .collect()
                        .stream()
                        .mapToDouble(Observation::getValue)
                        .toArray())
                .toArray(double[][]::new);
        this.model = VectorAutoregressionModel.train(tsVectors, this.historyLength);
        this.averageInterArrivalTime = (long)observations.toTimeSeriesStream().reduce(GeneralReducers.describeTime()).meanInterArrivalTime;
        this.lastTimeUpdated = observations.last().getTimeTick();

        return true;
    }

    @Override
    public ObservationCollection<Prediction<List<Double>>> predict(final int numPredictions, final double confidence) {
        // TODO: confidence isn't handled properly
        final TSBuilder<Prediction<List<Double>>> tsBuilder = Observations.newBuilder();
        for(int i = 1; i <= numPredictions; i++) {
            // With last tick 100 and spacing 10, the predictions land at 110, 120 and so on.
            final long predictionTimestamp = this.lastTimeUpdated + this.averageInterArrivalTime * i;
            // Each predict(1) call advances the model's stored history, so successive predictions
            // chain, and a later predict call continues from where this one stopped rather than
            // from the training data.
            final Prediction<List<Double>> prediction = new Prediction<>(
                    DoubleStream.of(this.model.predict(1)).boxed().collect(Collectors.toList()),
                    null,
                    null,
                    Double.NaN);
            tsBuilder.add(predictionTimestamp, prediction);
        }
        return tsBuilder.result();
    }
}
