/*
 * Emits the first difference of a Double series, giving each observation its value minus the
 * previous observation's value. For example, values 5, 8, 6 become 3 and -2 at the ticks of 8 and
 * 6. getWindow 2 and getStep 1 declare that each output depends on two neighbouring points.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.constants.BlockMode;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Properties;

class DifferenceTransform extends UnaryTransform<Double, Double>{
	
	@Override
	public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive, BlockMode blockMode) {
		// Starting one tick before t1 lets an observation at t1-1 act as the predecessor for the
		// first point in range.
		ObservationCollection<Double> values =  getTimeSeries().getValues(t1-1, t2, inclusive, blockMode);
		TSBuilder<Double> tsBuilder = Observations.newBuilder();
		
		/* Create a double for each value by subtracting the previous value. */
		Observation<Double> prevObs = null;
		for (Observation<Double> val : values) {
			// The first observation only seeds prevObs and produces no output.
			if (prevObs != null) {
				Double res = val.getValue() - prevObs.getValue();
				tsBuilder.add(new Observation<Double>(val.getTimeTick(), res, new Properties()));
			} 
			prevObs = val;
		}
		
		return tsBuilder.result();
	}
	
	@Override
	public long getWindow() {
		return 2;
	}
	
	@Override
	public long getStep() {
		return 1;
	}

}
