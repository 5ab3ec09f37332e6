package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * A static class that provides utility methods to generate various segmentation transforms.
 */
public class SegmentationTransformers {

    /**
     * Get a segmentation transform based on a static threshold.
     * 
     * @param threshold
     *            the threshold to use to segment the observations
     * @param <T>
     *            the type of the values in the observations
     * @return a segmentation transform based on the given criteria
     */
    public static <T> UnaryTransform<T, Segment<T>> staticThreshold(long threshold) {
        // Each factory call returns a new transform instance.
        return new StaticThresholdSegmentationTransform<>(threshold);
    }

    /**
     * Get a segmentation transform based on a dynamic threshold. This method uses EWMA with a
     * threshold to segment the time-series.
     * 
     * @param alpha
     *            weight of the EWMA
     * @param factor
     *            the factor of threshold to use to segment the time-series
     * @param staticThreshold
     *            base threshold to use to segment the observations
     * @param <T>
     *            the type of the values in the observations
     * @return a segmentation transform based on the given criteria
     */
    public static <T> UnaryTransform<T, Segment<T>> dynamicThreshold(double alpha, double factor,
            long staticThreshold) {
        return new DynamicThresholdSegmentationTransform<T>(alpha, factor, staticThreshold);
    }

    /**
     * Get a segmentation transform based simple regression models of each segment.
     * 
     * @param maxError
     *            the max error allowed
     * @param skip
     *            the number of observations to skip
     * @return a segmentation transform based on simple linear regression
     */
    public static UnaryTransform<Double, Segment<Double>> regression(double maxError, int skip) {
        // Uses mean square error and an estimated intercept. A segment closes once more than skip
        // consecutive observations would push the error above maxError.
        return new RegressionSegmentationToSegmentTransform(maxError, skip, false, true);
    }

    /**
     * Get a segmentation transform based simple regression models of each segment.
     * 
     * @param maxError
     *            the max error allowed
     * @param skip
     *            the number of observations to skip
     * @param useRelativeError
     *            a flag that if true uses relative error to compare the value of the regression at
     *            each point versus the actual observed value
     * @return a segmentation transform based on simple linear regression
     */
    public static UnaryTransform<Double, Segment<Double>> regression(double maxError, int skip,
            boolean useRelativeError) {
        // The intercept is estimated. With relative error each point is judged by |1 - predicted /
        // observed| before it joins the model, so a maxError of 0.1 allows roughly a 10% deviation
        // from the line.
        return new RegressionSegmentationToSegmentTransform(maxError, skip, useRelativeError, true);
    }

    /**
     * Get a segmentation transform based simple regression models of each segment.
     * 
     * @param maxError
     *            the max error allowed
     * @param skip
     *            the number of observations to skip
     * @param useRelativeError
     *            a flag that if true uses relative error to compare the value of the regression at
     *            each point versus the actual observed value
     * @param approximateIntercept
     *            a flag that indicates if we should approximate the intercept rather (using zero
     *            instead)
     * @return a segmentation transform based on simple linear regression
     */
    public static UnaryTransform<Double, Segment<Double>> regression(double maxError, int skip,
            boolean useRelativeError, boolean approximateIntercept) {
        // With approximateIntercept false, the fitted line is forced through zero at each
        // segment's first time tick.
        return new RegressionSegmentationToSegmentTransform(maxError, skip, useRelativeError,
                approximateIntercept);
    }

    /**
     * Get a segmentation transform based on a statistical change point detection.
     * 
     * @return a statistical change point detection transform
     */
    public static UnaryTransform<Double, Segment<Double>> statisticalChangePoint() {
        // The default segment size and threshold are those of StatisticalChangePointDetection.
        return new StatisticalChangePointDetection();
    }

    /**
     * Get a segmentation transform based on a statistical change point detection.
     * 
     * @param minSegmentSize
     *            the minimum segment size to use
     * @param threshold
     *            the threshold to use to detect a change point
     * @return a statistical change point detection transform
     */
    public static UnaryTransform<Double, Segment<Double>> statisticalChangePoint(int minSegmentSize,
            double threshold) {
        return new StatisticalChangePointDetection(minSegmentSize, threshold);
    }

    /**
     * Get a segmentation transform based on the CUSUM model.
     * 
     * @param threshold
     *            the threshold to use to segment the data and compute the CUSUM value in
     * @return a CUSUM change point detection transform
     */
    public static UnaryTransform<Double, Segment<Double>> cusum(double threshold) {
        return new CUSUMChangePointDetection(threshold);
    }
}
