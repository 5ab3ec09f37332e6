package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.OptionalDouble;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.TransformType;

/**
 * This class contains the common statistical and mathematical reducers.
 *
 */
public class MathReducers {
    
    /**
     * Returns a reducer which sums the values of the segment.
     * @return the sum reducer.
     */
    public static UnaryReducer<Double, Double> sum() {
        return new Sum();
    }
    
    /**
     * Returns a reducer which calculates the average of the values of the segment.
     * @return the average reducer.
     */
    public static UnaryReducer<Double, Double> average() {
        return new Average();
    }
    
    /**
     * Returns a reducer which calculates the correlation coefficient of 
     * two segments. 
     * @return the correlation reducer.
     */
    public static BinaryReducer<Double, Double, Double> correlation() {
        // Each factory call returns a new reducer instance.
        return new Correlation();
    }
    
    /**
     * Returns a reducer which calculates the cross correlation coefficient of 
     * two segments. Both segments should be of same length. Otherwise pad them
     * before applying the cross correlation. 
     * 
     * @return the cross-correlation reducer.
     */
    public static BinaryReducer<Double, Double, Segment<Double>> crossCorrelation() {
        // Unequal lengths only print a warning; the result has 2n-1 points, where n is the left
        // segment's length.
        return new CrossCorrelation();
    }
    
    
    /**
     * Returns a reducer which calculates the auto correlation of 
     * a segment. 
     * 
     * @return the auto-correlation reducer.
     */
    public static UnaryReducer<Double, Segment<Double>> autoCorrelation() {
        return new AutoCorrelation();
    }
    
    /**
     * Returns a reducer which applies a convolution filter defined by the right 
     * segment to the values in the left segment. 
     * @return the convolve reducer.
     */
    public static BinaryReducer<Double, Double, double[]> convolve() {
        return new Convolve();
    }
    
    
    /**
     * Returns a reducer which applies the discrete fourier transform to values in the 
     * segment.
     * @param dftNormalization the normalization scheme to use.
     * @param transformType the direction of the transformation to apply.
     * @return the fft reducer.
     */
    public static UnaryReducer<Double, Complex[]> fft(DftNormalization dftNormalization, TransformType transformType) {
        // The segment's value count must be a power of two, because the commons-math transformer
        // rejects other lengths.
        return new FFT(dftNormalization, transformType);
    }
    
    /**
     * Returns a reducer which calculates the standard deviation of the series.
     * @return the standard deviation reducer.
     */
    public static UnaryReducer<Double, Double> standardDeviation() {
        // The bias-corrected (n-1) form is used: an empty segment gives NaN and a single value
        // gives 0.
        return new StandardDeviation();
    }
    
    /**
     * Returns the skewness of the series. It measures the asymmetry 
     * of the probability distribution.
     * @return the skewness reducer.
     */
    public static UnaryReducer<Double, Double> skewness() {
        // Commons-math skewness returns NaN for fewer than three values.
        return new Skewness(false);
    }
    
    
    /**
     * Returns the kurtosis of the series.
     * @return the kurtosis reducer;
     */
    public static UnaryReducer<Double, Double> kurtosis() {
        // Commons-math kurtosis returns NaN for fewer than four values.
        return new Kurtosis(false);
    }
    
    /**
     * Returns a reducer which calculates the minimum value of a segment.
     * @return the min reducer.
     */
    public static UnaryReducer<Double, OptionalDouble> min() {
        return new Min();
    }
    
    /**
     * Returns a reducer which calculates the maximum value of a segment.
     * @return the max reducer.
     */
    public static UnaryReducer<Double, OptionalDouble> max() {
        return new Max();
    }
    
}
