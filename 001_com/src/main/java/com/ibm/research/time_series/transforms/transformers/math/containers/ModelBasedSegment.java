/*
 * Extends Segment with the model fitted to its points and the points rejected from that fit. The
 * observations pass through Segment.fromSeries, while the model and outlier list are kept by
 * reference, so later changes to either show through.
 */
package com.ibm.research.time_series.transforms.transformers.math.containers;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;

/**
 * Segment paired with the model fitted to it and the outliers it skipped
 *
 */
public class ModelBasedSegment<MODEL, OUTLIER> extends Segment<OUTLIER> {

	private MODEL model;
	private List<Observation<OUTLIER>> outliers;
	
	public ModelBasedSegment(long start, long end, MODEL model, ObservationCollection<OUTLIER> segment, List<Observation<OUTLIER>> outliers) {
		super(start,end,Segment.fromSeries(segment));
		this.model = model;
		this.outliers = outliers;
	}

	public MODEL model(){
		return this.model;
	}
	
	public List<Observation<OUTLIER>> outliers() {
		return this.outliers;
	}
	
	 @Override
	 public String toString() {
	        StringBuilder stringBuilder = new StringBuilder();
	        stringBuilder.append("{");
	        outliers.forEach(x -> stringBuilder.append("(" + x.getTimeTick() + "," + x.getValue().toString() + "),"));
	        // Drops the trailing comma only when an outlier was appended; e.g. one outlier at
	        // (3,2.0) gives {(3,2.0)}, none gives {}.
	        if (stringBuilder.length() > 1) {
	            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
	        }
	        stringBuilder.append("}");
	        return "--range: (" + this.start + ", " + this.end + ") --outliers: " + stringBuilder.toString();
	    }
}
