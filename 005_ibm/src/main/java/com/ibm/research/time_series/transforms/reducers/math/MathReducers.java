/*
 * Static factories for the math reducers over time-series segments. Unary reducers read one series
 * of values, and binary reducers read two. The last type parameter in each signature is the result
 * type. Each call constructs a new reducer object. Overloads without a flag or exponent call the
 * fuller overload with a fixed value, as the skewness, kurtosis, regression and
 * mutualInformationCriterion pairs do.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.math.containers.MutualInformationCriterionResult;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.List;
import java.util.OptionalDouble;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.TransformType;

public class MathReducers {

    public static <T> UnaryReducer<T, Double> entropy() {
        return new Entropy<T>();
    }

    public static UnaryReducer<Double, Double> distanceVariance() {
        return new DistanceVariance();
    }

    public static BinaryReducer<Double, Double, Double> distanceCovariance() {
        return new DistanceCovariance();
    }

    public static BinaryReducer<Double, Double, Double> distanceCorrelation() {
        return new DistanceCorrelation();
    }

    public static UnaryReducer<Double, Double> integral() {
        return new Integral();
    }

    public static UnaryReducer<Double, Double> sum() {
        return new Sum();
    }

    public static UnaryReducer<Double, Double> average() {
        return new Average();
    }

    public static BinaryReducer<Double, Double, Double> correlation() {
        return new Correlation();
    }

    public static BinaryReducer<Double, Double, Segment<Double>> crossCorrelation() {
        return new CrossCorrelation();
    }

    public static UnaryReducer<Double, Segment<Double>> autoCorrelation() {
        return new AutoCorrelation();
    }

    public static BinaryReducer<Double, Double, double[]> convolve() {
        return new Convolve();
    }

    /**
     * Takes only the transform direction; the two-argument overload below also picks the
     * commons-math DFT normalization.
     */
    public static UnaryReducer<Double, Complex[]> fft(TransformType transformType) {
        return new FFT(transformType);
    }

    public static UnaryReducer<Double, Complex[]> fft(DftNormalization dftNormalization, TransformType transformType) {
        return new FFT(dftNormalization, transformType);
    }

    /**
     * Unlike the two fft overloads, which read real Double values, this one reads Complex values;
     * it still returns an array of Complex coefficients.
     */
    public static UnaryReducer<Complex, Complex[]> complexFFT(TransformType transformType) {
        return new ComplexFFT(transformType);
    }

    public static UnaryReducer<Double, Double> standardDeviation() {
        return new StandardDeviation();
    }

    public static UnaryReducer<Double, Double> skewness(boolean biased) {
        return new Skewness(biased);
    }

    /**
     * Same as skewness(true); passing false to the other overload builds a Skewness with the
     * biased flag off.
     */
    public static UnaryReducer<Double, Double> skewness() {
        return skewness(true);
    }

    /**
     * Defaults to the biased form by calling kurtosis(true).
     */
    public static UnaryReducer<Double, Double> kurtosis() {
        return kurtosis(true);
    }

    public static UnaryReducer<Double, Double> kurtosis(boolean biased) {
        return new Kurtosis(biased);
    }

    /**
     * Returns OptionalDouble rather than Double, so the result type allows for having no value;
     * max below has the same shape.
     */
    public static UnaryReducer<Double, OptionalDouble> min() {
        return new Min();
    }

    public static UnaryReducer<Double, OptionalDouble> max() {
        return new Max();
    }

    /**
     * The quantile goes to Percentile unchanged; this factory adds no range check on it.
     */
    public static UnaryReducer<Double, Double> percentile(double quantile) {
        return new Percentile(quantile);
    }

    /**
     * The bound T extends Number lets any boxed numeric type, such as Integer, Long or Double,
     * feed the reducer, with NumericStats as the result.
     */
    public static <T extends Number> UnaryReducer<T, NumericStats> describeNumeric() {
        return new DescribeNumericalReducer<T>();
    }

    /**
     * The order goes to MarkovModelCreation unchanged, and the result is a MarkovModel over the
     * same value type T as the input.
     */
    public static <T> UnaryReducer<T, MarkovModel<T>> markovModel(int order) {
        return new MarkovModelCreation<T>(order);
    }

    /**
     * Bounds, bin count and normalize flag are passed as given; the result is a List of Double.
     */
    public static UnaryReducer<Double, List<Double>> histogram(double min, double max, int numDivisions, boolean normalize) {
        return new Histogram(min, max, numDivisions, normalize);
    }

    public static UnaryReducer<Double, CDF> cdf(double min, double max, int numDivisions) {
        return new CumulativeDistributionFunction(min, max, numDivisions);
    }

    public static <T1, T2> BinaryReducer<T1, T2, Double> mutualInformation() {
        return new MutualInformation<T1, T2>();
    }

    /**
     * Same bounds and bin limits as the six-argument overload below, plus the exp argument; both
     * produce a MutualInformationCriterionResult.
     */
    public static BinaryReducer<Double, Double, MutualInformationCriterionResult> mutualInformationCriterion(double xMin, double xMax,
                                                                                                             int maxXBins, double yMin,
                                                                                                             double yMax, int maxYBins,
                                                                                                             double exp) {
        return new MutualInformationCriterion(xMin, xMax, maxXBins, yMin, yMax, maxYBins, exp);
    }

    /**
     * Omits exp and so uses the six-argument MutualInformationCriterion constructor.
     */
    public static BinaryReducer<Double, Double, MutualInformationCriterionResult> mutualInformationCriterion(double xMin, double xMax,
                                                                                                             int maxXBins, double yMin,
                                                                                                             double yMax, int maxYBins) {
        return new MutualInformationCriterion(xMin, xMax, maxXBins, yMin, yMax, maxYBins);
    }

    /**
     * Regression returns the model already held by a ModelBasedSegment. Otherwise it fits a new
     * SimpleRegression, with x as each tick minus the segment's first tick. The flag decides
     * whether an intercept is fitted.
     */
    public static UnaryReducer<Double, SimpleRegression> regression(boolean approximateIntercept) {
        return new Regression(approximateIntercept);
    }

    /**
     * Defaults to a model that fits an intercept.
     */
    public static UnaryReducer<Double, SimpleRegression> regression() {
        return regression(true);
    }

}
