/*
 * Base for push readers: sources call callback once per message, which buffers parsed observations
 * by key, and read hands over the buffer and starts a new one.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class PushStreamMultiTimeSeriesReader<MESSAGE, K, T> implements StreamMultiTimeSeriesReader<MESSAGE, K, T> {
  	
  	/**
  	 * Guarded by this object's monitor; it is package-private, so classes in this package can
  	 * reach it directly.
  	 */
  	Map<K, MutableObservationCollection<T>> observationsMap;
  	
  	public PushStreamMultiTimeSeriesReader() {
  		observationsMap = new HashMap<>();
  	}
  	
  	/**
  	 * Synchronized with read, so each observation lands in exactly one batch. Example: callbacks
  	 * giving (a, o1) and (a, o2) followed by read return {a: [o1, o2]}.
  	 */
  	public synchronized void callback(MESSAGE message) {
		Optional<Pair<K, Observation<T>>> optKeyObs = parse(message);
			if (optKeyObs.isPresent()) {
			Pair<K, Observation<T>> keyObs = optKeyObs.get();
			if (observationsMap.containsKey(keyObs.left)) {
				observationsMap.get(keyObs.left).add(keyObs.right);
			}
			else {
				MutableObservationCollection<T> toAdd = new MutableObservationCollection<>();
				toAdd.add(keyObs.right);
				observationsMap.put(keyObs.left, toAdd);
			}
		}
    }
  	
  	@Override
  	public synchronized Map<K, ObservationCollection<T>> read(){
  		if (observationsMap.isEmpty())
  			return new HashMap<>();
  		Map<K, ObservationCollection<T>> result = new HashMap<>(observationsMap);
  		// Replacing the map rather than clearing it means the collections just returned receive no
  		// further observations from later callbacks.
  		observationsMap = new HashMap<>();
  		return result;
  	}

}
