package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Regression-based time series segmentation transform class. Each resulting segment holds the
 * regression model fitted to it. Currently this is optimized to use simple linear regression
 * models (i.e. {@link SimpleRegression}).
 * 
 */
class RegressionSegmentationTransform extends
        UnaryTransform<Double, ModelBasedSegment<SimpleRegression, Double>> implements Serializable {

    /**
     * serial ID for the java serializable
     */
    private static final long serialVersionUID = 6954055487249378824L;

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
     */
    RegressionSegmentationTransform(double maxError) {
        // Defaults: skip 1, mean square error, intercept estimated.
        this(maxError, 1);
    }

    /**
     * constructor
     * 
     * @param maxError
     *            the maximum allowed error in fitting the data
     * @param skip
     *            the number of samples to remove/consider as outliers
     */
    RegressionSegmentationTransform(double maxError, int skip) {
        this(maxError, skip, false);
    }

    /**
     * constructor
     * 
     * @param maxError
     *            the maximum allowed error in fitting the data
     * @param skip
     *            the number of samples to remove/consider as outliers
     * @param useRelativeError
     *            a flag that if true will use a relative error rather than standard MSE
     */
    RegressionSegmentationTransform(double maxError, int skip, boolean useRelativeError) {
        this(maxError, skip, useRelativeError, true);
    }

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
    RegressionSegmentationTransform(double maxError, int skip, boolean useRelativeError,
            boolean approximateIntercept) {
        this.maxError = maxError;
        this.skip = skip;
        this.useRelativeError = useRelativeError;
        this.approximateIntercept = approximateIntercept;
    }

    /**
     * Time ticks are measured from the segment anchor, so each model's x axis is zero at the
     * segment's first observation. With a single observation the loop never runs and the result is
     * empty.
     */
    @Override
    public ObservationCollection<ModelBasedSegment<SimpleRegression, Double>> evaluate(long t1,
            long t2, boolean inclusive) {
        TSBuilder<ModelBasedSegment<SimpleRegression, Double>> tsBuilder = Observations
                .newBuilder();
        ObservationCollection<Double> values = getTimeSeries().getValues(t1, t2, inclusive);

        if (values.isEmpty()) {
            return tsBuilder.result();
        }

        // Anchor at the first observation
        Observation<Double> anchor = values.first();

        // Initialize the regression
        SimpleRegression currentRegression = new SimpleRegression(approximateIntercept);

        // Create a list of the outliers to be detected in the data
        List<Observation<Double>> currentOutliers = new ArrayList<Observation<Double>>();

        // Create a temporal series builder to construct the current segment
        MutableObservationCollection<Double> currentSegment = new MutableObservationCollection<Double>();

        currentRegression.addData(0, anchor.getValue());
        currentSegment.add(anchor);

        List<Observation<Double>> outliers = new ArrayList<Observation<Double>>();

        // Next potential start of the segment
        Observation<Double> currentTSS = values.higher(anchor.getTimeTick());
        while (null != currentTSS) {
            currentSegment.add(currentTSS);

            // Calculate the regression error
            double error = 0.0;
            if (useRelativeError) {
                // The prediction uses only the points accepted so far, before this one is added.
                // With just the anchor fitted, SimpleRegression predicts NaN, and NaN > maxError
                // is false, so the second point of a segment is always accepted.
                error = Math.abs(1.0 - currentRegression.predict(currentTSS.getTimeTick() - anchor.getTimeTick())
                        / currentTSS.getValue());
                currentRegression.addData(currentTSS.getTimeTick() - anchor.getTimeTick(),
                        currentTSS.getValue());
            } else {
                currentRegression.addData(currentTSS.getTimeTick() - anchor.getTimeTick(),
                        currentTSS.getValue());
                // getMeanSquareError is NaN until the model holds three points. Counting that as
                // zero accepts the first three points of every segment.
                error = !Double.isNaN(currentRegression.getMeanSquareError()) ? currentRegression
                        .getMeanSquareError() : 0.0;
            }

            if (error > maxError) {
                // Take the rejected point back out so the model and the segment values hold only
                // accepted points.
                currentRegression.removeData(currentTSS.getTimeTick() - anchor.getTimeTick(),
                        currentTSS.getValue());
                currentSegment.remove(currentTSS.getTimeTick());

                // More than skip consecutive rejected points close the segment. With skip 1 and
                // points a, b, c, d: if c is rejected it is held as pending, and if d also fails,
                // the segment ends at b and a new one starts at c.
                if (outliers.size() + 1 > skip) {
                    // The closed segment ends at the last observation before the first pending
                    // point (this one when none is pending, as with skip 0).
                    Observation<Double> firstPending = outliers.isEmpty() ? currentTSS : outliers.get(0);
                    Observation<Double> endSegment = values.lower(firstPending.getTimeTick());
                    ModelBasedSegment<SimpleRegression, Double> segment = new ModelBasedSegment<SimpleRegression, Double>(
                            anchor.getTimeTick(), endSegment.getTimeTick(), currentRegression,
                            currentSegment, currentOutliers);
                    tsBuilder.add(new Observation<ModelBasedSegment<SimpleRegression, Double>>(
                            anchor.getTimeTick(), segment));

                    // Restart at the first pending point and rescan from the point after it, so
                    // the later pending points are tested again against the new model.
                    anchor = firstPending;
                    currentRegression = new SimpleRegression(approximateIntercept);
                    currentSegment = new MutableObservationCollection<Double>();
                    currentOutliers = new ArrayList<Observation<Double>>();
                    currentRegression.addData(0, anchor.getValue());
                    currentSegment.add(anchor);
                    outliers = new ArrayList<Observation<Double>>();
                    currentTSS = values.higher(anchor.getTimeTick());
                } else {
                    // Outlier processed, move to the next point to check
                    outliers.add(currentTSS);
                    currentTSS = values.higher(currentTSS.getTimeTick());
                }
            } else {
                // Add all the acceptable outliers to the segment, clear outliers, and move forward.
                if (!outliers.isEmpty()) {
                    // Once a later point fits, pending points are kept as outliers of the segment.
                    // They stay outside its model and its values.
                    currentOutliers.addAll(outliers);
                    outliers = new ArrayList<Observation<Double>>();
                }
                currentTSS = values.higher(currentTSS.getTimeTick());
            }

            // At the end of the data the last segment runs to the final observation and takes any
            // still-pending points as outliers.
            if (null == currentTSS) {
                Observation<Double> endSegment = values.last();
                currentOutliers.addAll(outliers);
                ModelBasedSegment<SimpleRegression, Double> segment = new ModelBasedSegment<SimpleRegression, Double>(
                        anchor.getTimeTick(), endSegment.getTimeTick(), currentRegression,
                        currentSegment, currentOutliers);
                // Add the model to the set of all models
                tsBuilder.add(new Observation<ModelBasedSegment<SimpleRegression, Double>>(anchor
                        .getTimeTick(), segment));
            }
        }

        return tsBuilder.result();
    }

    /**
     * A new instance with the same four settings.
     */
    @Override
    public Object clone() {
        return new RegressionSegmentationTransform(maxError, skip, useRelativeError,
                approximateIntercept);
    }
}
