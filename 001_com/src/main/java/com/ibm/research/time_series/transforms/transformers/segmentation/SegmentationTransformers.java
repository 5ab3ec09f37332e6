package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Transformers that apply segmentation
 *
 */
public class SegmentationTransformers {

    /**
     * Set a maximum time between two items in the series where if we exceed then we create a new segment
     * 
     * @param threshold
     *            the maximum separation
     * @return a segmentation transformer
     */
    public static <T> UnaryTransform<T, Segment<T>> staticThreshold(long threshold) {
        // Gaps are in time ticks. The comparison is strict, so a gap equal to the threshold stays
        // in the same segment.
        return new StaticThresholdSegmentationTransform<T>(threshold);
    }

    /**
     * A segmentation where we use a dynamic criteria to determine how to cut a segment
     * 
     * @param alpha
     *            the learning rate of the avergae to use during segmentation AVG[i+1] = AVG[i] + alpha * (x[i] - AVG[i])
     * @param factor
     *            the ratio at which a new average will differ from the rest AVG[new] * factor < AVG[current] the a new segment will be created
     * @param staticThreshold
     *            if large than the dynamic threshold, we use the static threshold instead at what ever point the dynamic threshold goes beyond
     *            the static threshold
     * @return a segmentation transformer
     */
    public static <T> UnaryTransform<T, Segment<T>> dynamicThreshold(double alpha, double factor, long staticThreshold) {
        // alpha outside [0, 1] throws TSRuntimeException when the transform is built.
        return new DynamicThresholdSegmentationTransform<T>(alpha, factor, staticThreshold);
    }

    /**
     * Segment the signal based on a linear regression
     * 
     * @param maxError
     *            maximum allowable error for the regression
     * @param skip
     *            the number of allowable outliers over maximum error
     * @return a linear regression segmentation transformer
     */
    public static UnaryTransform<Double, Segment<Double>> regression(double maxError, int skip) {
        // Absolute-error mode: the fit's mean square error is compared with maxError.
        return new RegressionSegmentationToSegmentTransform(maxError, skip, false);
    }

    /**
     * Same as regression(maxError, skip). The flag is stored with the transform and carried
     * through clone.
     */
    public static UnaryTransform<Double, Segment<Double>> regression(double maxError, int skip, boolean useRelativeError) {
        return new RegressionSegmentationToSegmentTransform(maxError, skip, useRelativeError);
    }

    /**
     * Segment the time series using change point detection
     * 
     * @return a change point segmentation transformer
     */
    public static UnaryTransform<Double, Segment<Double>> statisticalChangePoint() {
        return new StatisticalChangePointDetection();
    }
    
    /**
     * Segment the time series using change point detection
     * 
     * @param minSegmentSize
     * 			 minimum size of segment - all segments less than this size will be joined
     * @param threshold
     *    		 confidence threhold for detecting change point
     * @return a change point segmentation transformer
     */
    public static UnaryTransform<Double, Segment<Double>> statisticalChangePoint(int minSegmentSize, double threshold) {
        return new StatisticalChangePointDetection(minSegmentSize, threshold);
    }
    
    /**
     * Segment time series based on CUSUM algorithm
     * @param threshold threshold parameter for determining when a new segment is created
     * @return a CUSUM segmentation transformer
     */
    public static UnaryTransform<Double, Segment<Double>> cusum(double threshold) {
    	// threshold is in value units. Only upward shifts above the running segment mean cut a
    	// segment.
    	return new CUSUMChangePointDetection(threshold);
    }
}
