package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Fits a simple linear regression of value against time within one segment.
 */
public class Regression extends UnaryReducer<Double, SimpleRegression> {

    private boolean approximateIntercept;

    /**
     * @param approximateIntercept
     * When true, the intercept term is included in the model.
     * When false, a no-intercept model is used.
     */
    public Regression(boolean approximateIntercept) {
        this.approximateIntercept = approximateIntercept;
    }

    @Override
    public SimpleRegression reduceSegment(Segment<Double> segment) {
        // An empty segment is rejected up front, before any model is looked up or built.
        if (segment.isEmpty()) { throw new TSRuntimeException("cannot perform simple regression on empty segment"); }

        // Allow the use of this reducer on a pre-computed model-based segment.
        try {
            // Segments produced by modelBasedRegression already carry a fitted model, so it is
            // returned as is and not refitted. Any other segment type fails the cast and falls
            // through to the fit below.
            @SuppressWarnings("unchecked")
            ModelBasedSegment<SimpleRegression, Double> mbs = (ModelBasedSegment<SimpleRegression, Double>) segment;

            // Get the underlying model.
            return mbs.model();
        } catch (ClassCastException e) {
            // Else, just construct the model from the segment.
            SimpleRegression simpleRegression = new SimpleRegression(approximateIntercept);
            // x is the offset from the first tick. For example, ticks 100, 105 and 110 give x = 0,
            // 5 and 10, so the intercept is the value at the segment start.
            segment.forEach(o -> simpleRegression.addData(o.getTimeTick() - segment.first().getTimeTick(), o.getValue()));
            return simpleRegression;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new Regression(approximateIntercept);
    }

}
