package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.streaming.functions.DataSink;

import java.util.Queue;

/**
 * Dump observations to a Queue
 *
 * @param <T> value type of Observations
 */
public class QueueDataSink<T> implements DataSink<T> {
    private Queue<Observation<T>> queue;

    /**
     * Constructor
     *
     * @param queue the queue
     */
    public QueueDataSink(Queue<Observation<T>> queue) {
        this.queue = queue;
    }

    @Override
    public void dump(ObservationCollection<T> observationCollection) {
        queue.addAll(observationCollection.toCollection());
    }
}
