/*
 * Splits a double series into consecutive pieces, each fitted by its own least-squares line from
 * Commons Math SimpleRegression. Points are fed one at a time into the current fit. A point whose
 * error exceeds maxError is taken back out and held as pending. When skip+1 consecutive points
 * have been rejected, the segment closes at the last accepted point and a fresh fit starts from
 * the first pending one. Each piece is emitted as a ModelBasedSegment keyed by its anchor's time
 * tick, carrying the fit, its accepted points and the rejected points it tolerated.
 */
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
 * Segment the signal based on a linear regression
 *
 */
@SuppressWarnings("serial")
class RegressionSegmentationTransform extends UnaryTransform<Double, ModelBasedSegment<SimpleRegression, Double>> implements Serializable {

    private static final long serialVersionUID = 6954055487249378824L;
    private double maxError;
    /**
     * Number of consecutive rejected points tolerated; with skip 1 the second rejection in a row
     * closes the segment.
     */
    private int skip;
    /**
     * Selects per-point relative prediction error instead of the fit's mean square error.
     */
    private boolean useRelativeError;

    RegressionSegmentationTransform(double maxError) {
        this.maxError = maxError;
        this.skip = 1;
        this.useRelativeError = false;
    }

    RegressionSegmentationTransform(double maxError, int skip) {
        this.maxError = maxError;
        this.skip = skip;
        this.useRelativeError = false;
    }

    RegressionSegmentationTransform(double maxError, int skip, boolean useRelativeError) {
        this.maxError = maxError;
        this.skip = skip;
        this.useRelativeError = useRelativeError;
    }

    @Override
    public ObservationCollection<ModelBasedSegment<SimpleRegression, Double>> evaluate(long t1, long t2, boolean inclusive) {

        TSBuilder<ModelBasedSegment<SimpleRegression, Double>> tsBuilder = Observations.newBuilder();

        ObservationCollection<Double> values = getTimeSeries().getValues(t1, t2, inclusive);

        if (values.isEmpty()) {
            return tsBuilder.result();
        }

        Observation<Double> anchor = values.first();
        SimpleRegression currentRegression = new SimpleRegression();
        List<Observation<Double>> currentOutliers = new ArrayList<>();
        MutableObservationCollection<Double> currentSegment = new MutableObservationCollection<>();
        currentRegression.addData(anchor.getTimeTick(), anchor.getValue());
        currentSegment.add(anchor);

        // Holds the current run of consecutive rejected points not yet settled, while
        // currentOutliers holds those that a later accepted point kept inside the segment.
        List<Observation<Double>> outliers = new ArrayList<>();
        Observation<Double> currentTSS = values.higher(anchor.getTimeTick());

        while (currentTSS != null) {
            currentSegment.add(currentTSS);
            double error = 0;
            if (useRelativeError) {
                // Measured against the prediction made before this point joins the fit, e.g. a
                // prediction of 9 for an observed 10 gives |1 - 0.9| = 0.1.
                error = Math.abs(1.0 - currentRegression.predict(currentTSS.getTimeTick()) / currentTSS.getValue());
                currentRegression.addData(currentTSS.getTimeTick(), currentTSS.getValue());
            } else {
                currentRegression.addData(currentTSS.getTimeTick(), currentTSS.getValue());
                // Taken after adding the point; a NaN result while the fit has too few points
                // counts as zero, so early points are accepted.
                error = !Double.isNaN(currentRegression.getMeanSquareError()) ? currentRegression.getMeanSquareError() : 0;
            }
            if (error > maxError) {
                // The rejected point is removed again so the fit and the segment keep only
                // accepted points.
                currentRegression.removeData(currentTSS.getTimeTick(), currentTSS.getValue());
                currentSegment.remove(currentTSS.getTimeTick());

                if (outliers.size() + 1 > skip) {
                    // The point just before the first pending rejection is the last accepted one,
                    // so the closed segment ends there.
                    Observation<Double> endSegment = values.lower(outliers.get(0).getTimeTick());

                    ModelBasedSegment<SimpleRegression, Double> segment = new ModelBasedSegment<SimpleRegression, Double>(anchor.getTimeTick(),
                            endSegment.getTimeTick(), currentRegression, currentSegment, currentOutliers);
                    tsBuilder.add(new Observation(anchor.getTimeTick(), segment));

                    // The fit restarts at the first pending rejection, and scanning resumes right
                    // after it, so the other pending points are tested again against the new fit.
                    // New objects are created rather than cleared because the emitted segment
                    // keeps references to the old regression and outlier list.
                    anchor = outliers.get(0);
                    currentRegression = new SimpleRegression();
                    currentSegment = new MutableObservationCollection<>();
                    currentOutliers = new ArrayList<>();
                    currentRegression.addData(anchor.getTimeTick(), anchor.getValue());
                    currentSegment.add(anchor);
                    outliers = new ArrayList<>();
                    currentTSS = values.higher(anchor.getTimeTick());
                } else {
                    outliers.add(currentTSS);
                    currentTSS = values.higher(currentTSS.getTimeTick());
                }
            } else {
                // An accepted point after a run of rejections keeps those points as outliers of
                // this segment.
                if (!outliers.isEmpty()) {
                    currentOutliers.addAll(outliers);
                    outliers = new ArrayList<>();
                }
                currentTSS = values.higher(currentTSS.getTimeTick());
            }

            // The last segment is emitted here because no later point can close it; pending
            // rejections become its outliers and it ends at the range's last observation.
            if (currentTSS == null) {
                Observation<Double> endSegment = values.last();
                currentOutliers.addAll(outliers);
                ModelBasedSegment<SimpleRegression, Double> segment = new ModelBasedSegment<SimpleRegression, Double>(anchor.getTimeTick(),
                        endSegment.getTimeTick(), currentRegression, currentSegment, currentOutliers);
                tsBuilder.add(new Observation(anchor.getTimeTick(), segment));
            }
        }

        return tsBuilder.result();
    }

    @Override
    public Object clone() {
        return new RegressionSegmentationTransform(maxError, skip, useRelativeError);
    }

}
