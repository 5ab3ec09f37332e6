/*
 * Contract for a consumer that receives a batch of observation collections grouped by key.
 */
package com.ibm.research.time_series.streaming.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Map;

public interface MultiDataSink<K, T> {

	public void dump(Map<K, ObservationCollection<T>> map);
	
}
