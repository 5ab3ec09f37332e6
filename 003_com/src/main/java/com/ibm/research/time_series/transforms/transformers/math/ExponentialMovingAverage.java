/*
 * Computes an exponential moving average over a time range. The first window values are averaged
 * to seed it, and each later value moves the average toward itself by the factor 2/(window+1).
 * With window 3 and values 2, 4, 6, 8 the factor is 0.5 and the seed 4 sits at the tick of 6. The
 * value 8 then gives (8 - 4) * 0.5 + 4 = 6.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple moving average gives equal weight to all prices within the 
 * averaging window, while the exponential moving average assigns greater 
 * weight to more recent prices.
 */
class ExponentialMovingAverage extends UnaryTransform<Double, Double> {

	private static final long serialVersionUID = -3986418041994074504L;
	
	private int window;

	ExponentialMovingAverage(int window) {
		this.window = window;
	}
	
	
	@Override
	public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
		List<Observation<Double>> values = new ArrayList<Observation<Double>>(timeSeries.getValues(t1, t2, inclusive).toCollection());
		
		// Fewer points than window cannot seed the average, so nothing is emitted.
		if (values.size() < window) {
			return Observations.<Double>empty();	
		}
		
		List<Observation<Double>> firstWindow = values.subList(0, window);
		
        double smoothingConstant = 2.0 / (window + 1);
        double prevEMA = firstWindow.stream().mapToDouble(Observation::getValue).average().getAsDouble();
        
        // time tag it with the last point in the first window
        long timestamp = firstWindow.get(firstWindow.size() - 1).getTimeTick();
        
        TSBuilder<Double> tsBuilder = Observations.newBuilder();
        tsBuilder.add(timestamp, prevEMA);
        
        // The loop starts at index window, the first value after the seed window, so each point
        // beyond it yields one output.
        for (int i = 0; i < values.size() - window; i++) {
        	Observation<Double> current = values.get(i+window);
        	double EMA = ((current.getValue().doubleValue() - prevEMA) * smoothingConstant) + prevEMA;
        	tsBuilder.add(current.getTimeTick(), EMA );
        	prevEMA = EMA;
        }
        
        return tsBuilder.result();
	}

	
	@Override
	public Object clone() {
		// window is the only state, so a new instance with the same window is a full copy.
		return new ExponentialMovingAverage(window);
	}
	
	@Override
	public long getWindow() {
		return window;
	}
	
	@Override
	public long getStep() {
		return 1;
	}
}
