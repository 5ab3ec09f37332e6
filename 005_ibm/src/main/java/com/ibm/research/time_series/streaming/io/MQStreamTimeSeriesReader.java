/*
 * Single-series RabbitMQ reader that delegates to the multi-series push reader with every
 * observation keyed 1, and reads back only that key's collection.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Optional;
import java.util.function.Function;

public class MQStreamTimeSeriesReader<T> implements StreamTimeSeriesReader<byte[], T> {
    private MQStreamMultiTimeSeriesReader<Integer, T> reader;

    public MQStreamTimeSeriesReader(String host, String queueName, Function<byte[], Optional<Observation<T>>> parseOp) {
        // Keeps empty parse results empty, so unusable messages are never buffered.
        reader = new MQStreamMultiTimeSeriesReader<>(host, queueName, x -> {
            return parseOp.apply(x).map(tObservation -> new Pair<>(1, tObservation));
        });
    }

    @Override
    public Optional<Observation<T>> parse(byte[] bytes) {
        // Strips the key 1 added in the constructor.
        return this.reader.parse(bytes).map(x -> x.right);
    }

    @Override
    public ObservationCollection<T> read() {
        // Returns an empty collection when no message was buffered since the last read, because the
        // empty map has no key 1.
        ObservationCollection<T> result = this.reader.read().get(1);
        return (result == null) ? Observations.empty() : result;
    }

}
