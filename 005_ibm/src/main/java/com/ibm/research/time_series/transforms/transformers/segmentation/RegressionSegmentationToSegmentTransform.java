package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Transform the segmentation done in RegressionSegmentationTransform to generate
 * segments in the time series related to the regression-based segmentation result.
 */
class RegressionSegmentationToSegmentTransform extends UnaryTransform<Double, Segment<Double>> {

    /**
     * serial ID for the java serializable
     */
    private static final long serialVersionUID = -8953748176236167069L;

    /**
     * the maximum error allowed in the regression process
     */
    private double maxError;

    /**
     * the number of samples to remove/consider as outliers
     */
    private int skip;

    /**
     * whether we should use relative error rather than MSE
     */
    private boolean useRelativeError;

    /**
     * whether we should estimate the intercept or use zero instead
     */
    private boolean approximateIntercept;

    /**
     * constructor
     * 
     * @param maxError
     *            the maximum allowed error in fitting the data
     * @param skip
     *            the number of samples to remove/consider as outliers
     * @param useRelativeError
     *            a flag that if true will use a relative error rather than standard MSE
     * @param approximateIntercept
     *            a flag that indicates if we should approximate the intercept rather (using zero
     *            instead)
     */
    public RegressionSegmentationToSegmentTransform(double maxError, int skip,
            boolean useRelativeError, boolean approximateIntercept) {
        this.maxError = maxError;
        this.skip = skip;
        this.useRelativeError = useRelativeError;
        this.approximateIntercept = approximateIntercept;
    }

    @Override
    public ObservationCollection<Segment<Double>> evaluate(long t1, long t2, boolean inclusive) {
        // The whole series is segmented first, and only then is the result cut to the requested
        // range. Segment boundaries therefore do not depend on t1 and t2, and segments are
        // selected by their anchor time tick. The identity map only widens the value type from
        // ModelBasedSegment to Segment.
        return getTimeSeries()
                .transform(
                        MathTransformers.modelBasedRegression(maxError, skip, useRelativeError,
                                approximateIntercept))
                .map(
                        (UnaryMapFunction<ModelBasedSegment<SimpleRegression, Double>, Segment<Double>>) x -> x)
                .getValues(t1, t2, inclusive);
    }

    /**
     * A new instance with the same four settings.
     */
    @Override
    public Object clone() {
        return new RegressionSegmentationToSegmentTransform(maxError, skip, useRelativeError,
                approximateIntercept);
    }
}
