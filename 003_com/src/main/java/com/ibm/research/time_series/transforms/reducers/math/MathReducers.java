package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.OptionalDouble;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

/**
 * Access to commonly available math reducers
 *
 */
public class MathReducers {
	/**
	 * Reducers that will return a cumulative integral
	 * @return
	 */
	public static UnaryReducer<Double,Double> integral() {
		// Each factory here builds a new reducer instance on every call.
		return new Integral();
	}
	
	/**
	 * Reducer that returns a sum
	 * @return
	 */
	public static UnaryReducer<Double,Double> sum() {
		return new Sum();
	}
	
	/**
	 * Reducer that returns an average
	 * @return
	 */
	public static UnaryReducer<Double,Double> average() {
		return new Average();
	}
	
	/**
	 * Reducer that returns an overall correlation
	 * @return
	 */
	public static BinaryReducer<Double,Double,Double> correlation() {
		// Correlation reduces two Double series to a single Double value.
		return new Correlation();
	}
	
	/**
	 * Reducer that returns a cross correlation
	 * @return
	 */
	public static BinaryReducer<Double,Double,Segment<Double>> crossCorrelation() {
		// Unlike correlation, the cross correlation returns a Segment of values rather than a
		// single number.
		return new CrossCorrelation();
	}

	/**
	 * Reducer that returns an autocorrelation
	 * @return
	 */
	public static UnaryReducer<Double,Segment<Double>> autoCorrelation() {
		return new AutoCorrelation();
	}

	/**
	 * Reducer that returns the convolution of two series
	 * @return
	 */
	public static BinaryReducer<Double,Double,double[]> convolve()
	{
		return new Convolve();
	}

	/**
	 * Fast Fourier Transform
	 * @param transformType the transform type (FORWARD / INVERSE)
	 * @return
	 */
	public static UnaryReducer<Double,Complex[]> fft(TransformType transformType)
	{
		return new FFT(transformType);
	}

	/**
	 * Complex Fast Fourier Transform
	 * @param transformType the transform type (FORWARD / INVERSE)
	 * @return
	 */
	public static UnaryReducer<Complex,Complex[]> complexFFT(TransformType transformType)
	{
		return new ComplexFFT(transformType);
	}

	/**
	 * Compute the standard deviation
	 * @return
	 */
	public static UnaryReducer<Double, Double> standardDeviation() {
		return new StandardDeviation();
	}

	/**
	 * Compute the skewness - Commons
	 * @param biased true to compute the biased estimate, false to compute the unbiased estimate
	 * @return
	 */
	public static UnaryReducer<Double, Double> skewness(boolean biased) {
		// The biased flag is passed through unchanged.
		return new Skewness(biased);
	}

	/**
	 * Compute the biased estimate for skewness
	 * @return
	 */
	public static UnaryReducer<Double, Double> skewness() {
		// The no-argument form uses the biased estimate.
		return MathReducers.skewness(true);
	}

	/**
	 * Compute the Kurtosis - Biased estimation
	 * @return
	 */
	public static UnaryReducer<Double, Double> kurtosis() {
		// The no-argument form uses the biased estimate, matching skewness().
		return MathReducers.kurtosis(true);
	}

	/**
	 * Compute the Kurtosis
	 * @param biased True to compute the biased estimate, false else
	 * @return
	 */
	public static UnaryReducer<Double, Double> kurtosis(boolean biased) {
		return new Kurtosis(biased);
	}

	/**
	 * Adds a min reducer which supports empty values (where the value is not present)
	 * @return
	 */
	public static UnaryReducer<Double, OptionalDouble> min() {
		// The result is an OptionalDouble, so an input with no values can be reported as absent
		// rather than as a number.
		return new Min();
	}

	/**
	 * Adds a max reducer which supports empty values (where the value is not present).
	 * @return
	 */
	public static UnaryReducer<Double, OptionalDouble> max() {
		return new Max();
	}

	/**
	 * Adds a percentile reducer
	 * @param quantile Between 0 and 1 inclusive
	 * @return
	 */
	public static UnaryReducer<Double, Double> percentile(double quantile) {
		// The quantile is passed through as given; it is expected to lie between 0 and 1
		// inclusive.
		return new Percentile(quantile);
	}

	/**
	 * Returns a numerical description of some values
	 * @return
	 */
	public static <T extends Number> UnaryReducer<T,NumericStats> describeNumeric() {
		// Generic over any Number subtype, unlike the Double-only reducers above.
		return new DescribeNumericalReducer<>();
	}

	/**
	 * Reducer that builds a Markov model from the values
	 * @param order the order of the Markov model
	 * @return
	 */
	public static<T> UnaryReducer<T,MarkovModel<T>> markovModel(int order) {
		// The order is handed to the reducer unchanged.
		return new MarkovModelCreation<>(order);
	}
}
