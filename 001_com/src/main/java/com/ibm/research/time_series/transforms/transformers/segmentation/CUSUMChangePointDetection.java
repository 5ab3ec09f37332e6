/*
 * Cuts a double series into segments wherever a one-sided cumulative sum of values above the
 * current segment's running mean reaches threshold. Each observation first updates the sum against
 * the mean of the points before it. On reaching threshold the segment closes without that point,
 * which then starts the next segment with mean and sum reset. For 0,1,0,3,1,1 with threshold 2,
 * the sum reaches 3.17 at the value 3, giving segments 0,1,0 and 3,1,1.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Arrays;

/**
 * Segment timeseries based on CUSUM algorithm.
 *
 */
@SuppressWarnings("serial")
class CUSUMChangePointDetection extends UnaryTransform<Double, Segment<Double>> {
	
	private static final long serialVersionUID = -7338321428106974563L;
	private double threshold;
	
	CUSUMChangePointDetection(double threshold) {
		this.threshold = threshold;
	}

	 @Override
	  public ObservationCollection<Segment<Double>> evaluate(long t1, long t2, boolean inclusive) {
		  
		ObservationCollection<Double> values = timeSeries.getValues(t1, t2, inclusive);
		
		MutableObservationCollection<Double> currentSegment = new MutableObservationCollection<>();
		
		double mean = 0.0;
		double s = 0.0;
		
		MutableObservationCollection<Segment<Double>> result = new MutableObservationCollection<>();
		
		for(Observation<Double> obs : values) {
			
			if(!currentSegment.isEmpty()) {
				// Clamping at zero lets values below the mean drain the sum but never push it
				// negative, so only upward shifts trigger a cut.
				s = Math.max(0.0, s + obs.getValue() - mean);
				if(s >= threshold) {
					
					//complete current segment and start a new one
					
					result.add(new Observation<>(currentSegment.first().getTimeTick(), Segment.fromSeries(currentSegment)));
					currentSegment = new MutableObservationCollection<>();
					
					mean = 0.0;
					s = 0.0;
				}
			}
			
			currentSegment.add(obs);
			
			// Incremental running mean: after 0 and 1 it is 0.5, and after a further 0 it is 1/3.
			mean += (obs.getValue() - mean) / currentSegment.size();
		}
		if(!currentSegment.isEmpty()) {
			result.add(new Observation<>(currentSegment.first().getTimeTick(), Segment.fromSeries(currentSegment)));
		}
		
		return result;
			  
	  }
	 
	  @Override
	  public Object clone() {
		 return new CUSUMChangePointDetection(threshold);
	  }
	  
	  public static void main(String ... args) {
		  TimeSeries.list(Arrays.asList(0.0,1.0,0.0,3.0,1.0,1.0))
		  	.toSegments(new CUSUMChangePointDetection(2))
		  	.print();
	  }
}
