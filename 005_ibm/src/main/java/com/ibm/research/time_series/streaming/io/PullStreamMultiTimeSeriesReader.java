/*
 * Base for pull readers: read fetches one batch with poll, parses each message and groups the
 * observations by key.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class PullStreamMultiTimeSeriesReader <MESSAGE, K, T> implements StreamMultiTimeSeriesReader<MESSAGE, K, T> {

	protected abstract Iterator<MESSAGE> poll();
	
	@Override
	public Map<K, ObservationCollection<T>> read() {
		Iterator<MESSAGE> messages = poll();
		Map<K, MutableObservationCollection<T>> res = new HashMap<>();
		while (messages.hasNext()) {
			Optional<Pair<K, Observation<T>>> optPair = parse(messages.next());
			if (optPair.isPresent()) {
				Pair<K, Observation<T>> pair = optPair.get();
				if (res.containsKey(pair.left)) {
					res.get(pair.left).add(pair.right);
				}
				else {
					MutableObservationCollection<T> toAdd = new MutableObservationCollection<>();
					toAdd.add(pair.right);
					res.put(pair.left, toAdd);
				}
			}
		}
		// Rebuilds the map so that its value type is ObservationCollection, because a map of
		// MutableObservationCollection is not assignable to that type.
		return res.entrySet().stream().map(x -> new Pair<>(x.getKey(), x.getValue())).collect(Collectors.toMap(x -> x.left, x -> x.right));
	}

}
