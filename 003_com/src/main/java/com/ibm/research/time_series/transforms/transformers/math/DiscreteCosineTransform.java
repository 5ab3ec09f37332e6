/*
 * Applies a forward type-I discrete cosine transform to the Double values in a time range and
 * returns the coefficients as a series. Coefficient i is stamped with the tick of input
 * observation i, so the output has as many points as the input.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.constants.BlockMode;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.math3.transform.DctNormalization;
import org.apache.commons.math3.transform.FastCosineTransformer;
import org.apache.commons.math3.transform.TransformType;

class DiscreteCosineTransform extends UnaryTransform<Double, Double>{
	
	@Override
	public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive, BlockMode blockMode) {
		
		// The values are copied into a list so observations can be read by index, both for the
		// value array and for the output ticks.
		ArrayList<Observation<Double>> arrListObservation =  
				new ArrayList<Observation<Double>>(getTimeSeries().getValues(t1, t2, inclusive, blockMode).toCollection());
		
		double[] arrObservations = new double[arrListObservation.size()];
		
		for(int i=0; i<arrListObservation.size(); i++)
			arrObservations[i] = arrListObservation.get(i).getValue();
		
		// The Commons Math fast DCT-I only accepts arrays of length 2^n + 1, such as 5, 9 or 17,
		// and throws otherwise, so the range must hold such a count.
		FastCosineTransformer fct = new FastCosineTransformer(DctNormalization.STANDARD_DCT_I);
		double[] result = fct.transform(arrObservations, TransformType.FORWARD);
		
		TSBuilder<Double> tsBuilder = Observations.newBuilder();
		for(int i=0; i<result.length; i++)
			tsBuilder.add(new Observation<Double>(arrListObservation.get(i).getTimeTick(), (Double)result[i], new Properties()));
		
		return tsBuilder.result();
	}
}
