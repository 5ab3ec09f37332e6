/*
 * Runs the model-based regression segmentation from MathTransformers with maxError and skip over
 * the whole source series. Each result is then mapped to a plain Segment whose start and end are
 * the ticks of the first and last observations it holds. The method returns the part of that
 * mapped series within the requested range.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;

/**
 * Segment the signal based on a linear regression
 *
 */
@SuppressWarnings("serial")
class RegressionSegmentationToSegmentTransform extends UnaryTransform<Double, Segment<Double>> {

	private static final long serialVersionUID = -8953748176236167069L;
	private double maxError;
    private int skip;
    private boolean useRelativeError;
	
	public RegressionSegmentationToSegmentTransform(double maxError, int skip, boolean useRelativeError) {
		this.maxError = maxError;
	    this.skip = skip;
	    this.useRelativeError = useRelativeError;
	}
	
	@Override
	public ObservationCollection<Segment<Double>> evaluate(long t1, long t2, boolean inclusive) {
	    return this.getTimeSeries()
	    		.transform(MathTransformers.modelBasedRegression(maxError, skip))
	    		.map(x -> new Segment<>(x.first().getTimeTick(), x.last().getTimeTick(), x))
	    		.getValues(t1, t2, inclusive);
	}

	@Override
	public Object clone() {
		return new RegressionSegmentationToSegmentTransform(maxError, skip, useRelativeError);
	}
	
	
}
