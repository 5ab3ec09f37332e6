/*
 * Pushes keyed observations into a queue supplied by the caller as (key, observation) pairs,
 * merged across all keys in tick order.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.util.Comparator;
import java.util.Map;
import java.util.Queue;

/**
 * Dump observations to a Queue
 *
 * @param <K> key type
 * @param <T> value type of Observations
 */
public class QueueMultiDataSink<K, T> implements MultiDataSink<K, T> {
    private Queue<Pair<K, Observation<T>>> queue;

    /**
     * Constructor
     *
     * @param queue the queue
     */
    public QueueMultiDataSink(Queue<Pair<K, Observation<T>>> queue) {
        this.queue = queue;
    }

    @Override
    public void dump(Map<K, ObservationCollection<T>> observationsMap) {
        // Pairs are sorted before any add. Key a with ticks 1 and 3 and key b with tick 2 give
        // (a,1), (b,2), (a,3). Equal ticks under different keys have no set order. An empty map
        // adds nothing.
        observationsMap
                .entrySet()
                .stream()
                .flatMap(x -> x.getValue().stream().map(o -> new Pair<K, Observation<T>>(x.getKey(), o)))
                .sorted(Comparator.comparing(x -> x.right.getTimeTick()))
                .forEach(p -> queue.add(p));
    }
}
