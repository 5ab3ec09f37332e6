/*
 * Computes the distance correlation of two equally sized segments. Their values are copied into
 * arrays by position, then the distance covariance from DistanceCorrelationUtils is divided by the
 * square root of the product of the two distance variances.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Arrays;
import java.util.List;

/**
 * Distance correlation gives a measure of relatedness of two variables.
 * A distance correlation of 0 is equivalent to independent random variables.
 * <p>
 * The value is between [0, 1]
 */
class DistanceCorrelation extends BinaryReducer<Double, Double, Double> {
	private static final long serialVersionUID = 806799024366050749L;

	@Override
    public Double reduceSegment(Segment<Double> segment1, Segment<Double> segment2) {
	    // Pairs are formed by position, so segments of different sizes cannot be matched and are
	    // rejected with an exception.
	    if (segment1.size() != segment2.size())
	        throw new TSRuntimeException("Time series are unaligned", new IllegalArgumentException());
        int n = segment1.size();
        double[] x = new double[n];
        double[] y = new double[n];
        int j = 0;
        for (Observation<Double> obs: segment1)
            x[j++] = obs.getValue();
	    int k = 0;
	    for (Observation<Double> obs: segment2)
	        y[k++] = obs.getValue();

	    return DistanceCorrelationUtils.dCov(x, y)
	            / Math.sqrt(DistanceCorrelationUtils.dVar(x) * DistanceCorrelationUtils.dVar(y));
	}
	
	
	/**
	 * Small demo that reduces two two-point series through this reducer and prints the result.
	 */
	public static void main (String[] args) {
		List<Double> vals1 = Arrays.asList(1d, 2d);
		TimeSeries<Double> ts1 = TimeSeries.list(vals1);
		List<Double> vals2 = Arrays.asList(3d, 4d);
		TimeSeries<Double> ts2 = TimeSeries.list(vals2);
		double dCor = ts1.reduce(ts2, new DistanceCorrelation());
		System.out.println(dCor);
	}
}
