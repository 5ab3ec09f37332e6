/*
 * Static factories for the math transforms that map one time series to another. Each call
 * constructs a new transform, and the signatures fix the input and output value types. Overloads
 * differ only in defaults: for example, deflate without howOften passes -1. The confidence-based
 * detectAnomalies wraps the confidence in a new BoundForecastingDetector.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.transforms.transformers.math.containers.Anomaly;
import com.ibm.research.time_series.transforms.transformers.math.containers.Decomposition;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;
import com.ibm.watson.pm.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.watson.pm.models.IForecastingModel;

import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.dmg.pmml.PMML;

public class MathTransformers {

    public static UnaryTransform<Double, Double> difference() {
        return new DifferenceTransform();
    }

    public static UnaryTransform<Double, Double> discreteCosine() {
        return new DiscreteCosineTransform();
    }

    /**
     * KalmanFilterTransform builds its filter in the constructor and keeps its state across
     * evaluate calls. A series that needs a clean start therefore needs its own call here.
     */
    public static UnaryTransform<Double, Double> kalmanFilter(RealMatrix stateTransitionMatrix, RealMatrix controlInputMatrix,
                                                              RealMatrix measurementMatrix, RealMatrix processNoiseCovarianceMatrix,
                                                              RealMatrix measurementNoiseCovarianceMatrix, RealMatrix errorCovarianceMatrix,
                                                              RealVector internalStateVector) {
        return new KalmanFilterTransform(stateTransitionMatrix, controlInputMatrix, measurementMatrix, processNoiseCovarianceMatrix,
                                         measurementNoiseCovarianceMatrix, errorCovarianceMatrix, internalStateVector);
    }

    /**
     * Input values are maps from PMML field names to raw values; the output is whatever the model
     * gives for its target field, hence Object.
     */
    public static UnaryTransform<Map<String, Object>, Object> pmml(PMML pmml) {
        return new PMMLTransform(pmml);
    }

    /**
     * The output segments carry their own SimpleRegression, which the Regression reducer returns
     * directly instead of refitting. fitRegression can turn such models back into values.
     */
    public static UnaryTransform<Double, ModelBasedSegment<SimpleRegression, Double>> modelBasedRegression(double maxError, int skip, boolean useRelative, boolean approximateIntercept) {
        return new RegressionSegmentationTransform(maxError, skip, useRelative, approximateIntercept);
    }

    /**
     * This overload passes the detector as given; the one below adds updateModel, and the
     * confidence overload builds the detector itself.
     */
    public static UnaryTransform<Double, Double> detectAnomalies(IForecastingModel forecastingModel, BoundForecastingDetector boundForecastingDetector) {
        return new AnomalyDetectionTransform(forecastingModel, boundForecastingDetector);
    }

    public static UnaryTransform<Double, Double> detectAnomalies(IForecastingModel forecastingModel, BoundForecastingDetector boundForecastingDetector, boolean updateModel) {
        return new AnomalyDetectionTransform(forecastingModel, boundForecastingDetector, updateModel);
    }

    public static UnaryTransform<Double, Double> detectAnomalies(IForecastingModel forecastingModel, double confidence, boolean updateModel) {
        return new AnomalyDetectionTransform(forecastingModel, new BoundForecastingDetector(confidence), updateModel);
    }

    /**
     * Same arguments as the confidence overload above, but each output value is an Anomaly rather
     * than a Double.
     */
    public static UnaryTransform<Double, Anomaly> detectAnomaliesWithInfo(IForecastingModel forecastingModel, double confidence, boolean updateModel) {
        return new AnomalyDetectionWithInfoTransform(forecastingModel, confidence, updateModel);
    }

    public static UnaryTransform<Double, Double> detectPeaks(Peaks peaks) {
        return new PeakTroughTransform(peaks);
    }

    public static UnaryTransform<Double, Double> deflate(double inflation, long howOften) {
        return new DeflateTransform(inflation, howOften);
    }

    public static UnaryTransform<Double, Double> deflate(double inflation) {
        return new DeflateTransform(inflation, -1);
    }

    public static UnaryTransform<Double, Double> zscore() {
        return new ZScore();
    }

    public static UnaryTransform<Double, Double> zscore(double mean, double sd) {
        return new ZScore(mean, sd);
    }

    public static UnaryTransform<Double, Double> awgn(double mean, double sd) {
        return new AdditiveWhiteGaussianNoise(mean, sd);
    }

    public static UnaryTransform<Double, Double> awgn() {
        return new AdditiveWhiteGaussianNoise();
    }

    public static UnaryTransform<Double, Double> mwgn(double sd) {
        return new MultiplicativeWhiteGaussianNoise(sd);
    }

    public static UnaryTransform<Double, Double> mwgn() {
        return new MultiplicativeWhiteGaussianNoise();
    }

    public static UnaryTransform<Double, Double> ema(int window) {
        return new ExponentialMovingAverage(window);
    }

    public static UnaryTransform<Double, Decomposition> decompose(int samplesPerSeason, boolean multiplicative) {
        return new Decompose(samplesPerSeason, multiplicative);
    }

    public static UnaryTransform<Double, Double> paa(int m) {
        return new PAATransform(m);
    }

    /**
     * The SAX bins are set either by a range with a bin count or by explicit bin values; both
     * forms map each value to an Integer.
     */
    public static UnaryTransform<Double, Integer> sax(double min, double max, int numBins) {
        return new SAXTransform(min, max, numBins);
    }

    public static UnaryTransform<Double, Integer> sax(double[] bins) {
        return new SAXTransform(bins);
    }

    /**
     * Reads a series of SimpleRegression values, such as those from the regression reducer, and
     * emits predictions every periodicity ticks.
     */
    public static UnaryTransform<SimpleRegression, Double> fitRegression(long periodicity) {
        return new FitRegression(periodicity);
    }

}
