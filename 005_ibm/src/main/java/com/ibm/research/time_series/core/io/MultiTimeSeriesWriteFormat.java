package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Map;

/**
 * Interface for writing MultiTimeSeries
 *
 * @param <K> Key type
 * @param <T> Value type
 */
public interface MultiTimeSeriesWriteFormat<K, T> {
    /**
     * Write MultiTimeSeries object
     *
     * @param observations Map of key to Observation collection
     * @param keyEncoder   function that translates a key to a String
     * @param valueEncoder function that translates a value to a String
     * @param options      Map of options
     */
    void write(Map<K, ObservationCollection<T>> observations, UnaryMapFunction<K, String> keyEncoder, UnaryMapFunction<T, String> valueEncoder, Map<String, Object> options);
}
