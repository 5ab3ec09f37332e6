/*
 * Smooths a scalar series with a commons-math Kalman filter that is built once from the given
 * model matrices. For each observation in order, it runs a predict step, corrects with the
 * observed value as a one-element measurement, and emits the first state component at the same
 * tick. The filter is held in a field, so its estimate carries over from one evaluate call to the
 * next. The output therefore depends on which ranges were evaluated before.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.filter.MeasurementModel;
import org.apache.commons.math3.filter.ProcessModel;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

class KalmanFilterTransform extends UnaryTransform<Double, Double> {
    /**
     * Changed by every predict and correct call; the other fields keep the constructor arguments
     * so that clone can build a new filter.
     */
    private KalmanFilter filter;
    private RealMatrix stateTransitionMatrix;
    private RealMatrix controlInputMatrix;
    private RealMatrix measurementMatrix;
    private RealMatrix processNoiseCovarianceMatrix;
    private RealMatrix measurementNoiseCovarianceMatrix;
    private RealMatrix errorCovarianceMatrix;
    private RealVector internalStateVector;

    /**
     * Each measurement vector holds a single value, so the measurement matrix must have one row
     * for correct to accept it.
     */
    KalmanFilterTransform(RealMatrix stateTransitionMatrix, RealMatrix controlInputMatrix,
                          RealMatrix measurementMatrix, RealMatrix processNoiseCovarianceMatrix,
                          RealMatrix measurementNoiseCovarianceMatrix, RealMatrix errorCovarianceMatrix,
                          RealVector internalStateVector) {

        // (0) define the matrices and vector
        this.stateTransitionMatrix = stateTransitionMatrix;
        this.controlInputMatrix = controlInputMatrix;
        this.measurementMatrix = measurementMatrix;
        this.processNoiseCovarianceMatrix  = processNoiseCovarianceMatrix;
        this.measurementNoiseCovarianceMatrix = measurementNoiseCovarianceMatrix;
        this.errorCovarianceMatrix = errorCovarianceMatrix;
        this.internalStateVector = internalStateVector;

        // (1) build the process model
        ProcessModel pm = new DefaultProcessModel(this.stateTransitionMatrix, this.controlInputMatrix,
                                                 this.processNoiseCovarianceMatrix, internalStateVector,
                                                 this.errorCovarianceMatrix);

        // (2) build the measurement model
        MeasurementModel mm = new DefaultMeasurementModel(this.measurementMatrix, this.measurementNoiseCovarianceMatrix);

        // (3) build the Kalman filter
        this.filter = new KalmanFilter(pm, mm);
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        TSBuilder<Double> tsBuilder = Observations.newBuilder();

        ObservationCollection<Double> input = getTimeSeries().getValues(t1, t2, inclusive);

        for (Observation<Double> tss : input) {
            // predict() with no argument applies the state transition without a control vector, so
            // controlInputMatrix does not affect this step.
            filter.predict();
            RealVector z = new ArrayRealVector(new double[]{tss.getValue()});
            filter.correct(z);

            // Only index 0 of the state estimate becomes the output value; any further state
            // components are not emitted.
            tsBuilder.add(new Observation<>(tss.getTimeTick(), filter.getStateEstimation()[0]));
        }

        return tsBuilder.result();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets a new KalmanFilter built from the stored arguments rather than this
        // instance's running estimate.
        return new KalmanFilterTransform(stateTransitionMatrix, controlInputMatrix, measurementMatrix,
                                         processNoiseCovarianceMatrix, measurementNoiseCovarianceMatrix,
                                         errorCovarianceMatrix, internalStateVector);
    }
}
