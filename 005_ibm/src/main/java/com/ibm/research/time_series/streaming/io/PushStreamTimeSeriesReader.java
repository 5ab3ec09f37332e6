/*
 * Base for single-series push readers: callback buffers each parsed observation, and read returns
 * the buffered observations as one collection and starts an empty buffer.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;

import java.util.Optional;

public abstract class PushStreamTimeSeriesReader<MESSAGE, T> implements StreamTimeSeriesReader<MESSAGE, T> {
  	
  	private MutableObservationCollection<T> observations;
  	
  	public PushStreamTimeSeriesReader() {
  		observations = new MutableObservationCollection<>();
  	}

  	public synchronized void callback(MESSAGE message) {
		Optional<Observation<T>> obs = parse(message);
		obs.ifPresent(tObservation -> observations.add(tObservation));
    }
  	
  	@Override
  	public synchronized ObservationCollection<T> read(){
  		if (observations.isEmpty())
  			return Observations.empty();
  		// Copies the buffer into a new collection through the builder, then swaps in a fresh
  		// buffer; both steps run under the monitor, so no callback falls between them.
  		ObservationCollection<T> result = Observations.<T>newBuilder().addAll(observations).result();
  		observations = new MutableObservationCollection<>();
  		return result;
  	}  
	
}
