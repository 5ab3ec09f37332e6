package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.util.Comparator;
import java.util.Map;

/**
 * Subclasses only decide where a line goes; merging keys and ordering happens here.
 */
public abstract class RecordMultiDataSink<K, T> implements MultiDataSink<K, T> {
    private BinaryMapFunction<K, Observation<T>, String> recordToLine;

    /**
     * @param recordToLine delegate function that converts a pair of a key and Observation to a String
     */
    public RecordMultiDataSink(BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        this.recordToLine = recordToLine;
    }

    /**
     * Delegate function that writes the record String to a Sink
     *
     * @param record record represented as a String
     */
    protected abstract void writeRecord(String record);

    /**
     * Pairs from all keys are merged and sorted by time tick before any line is written, so output
     * is one timeline.
     */
    @Override
    public void dump(Map<K, ObservationCollection<T>> observationsMap) {

        observationsMap
                .entrySet()
                .stream()
                .flatMap(x -> x.getValue().stream().map(o -> new Pair<K, Observation<T>>(x.getKey(), o)))
                .sorted(Comparator.comparing(x -> x.right.getTimeTick()))
                .forEach(p -> writeRecord(recordToLine.evaluate(p.left, p.right)));
    }
}
