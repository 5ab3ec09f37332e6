/*
 * Contract for a consumer that receives one batch of observations at a time.
 */
package com.ibm.research.time_series.streaming.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;

public interface DataSink<T> {
	
	public void dump(ObservationCollection<T> observations);

}
