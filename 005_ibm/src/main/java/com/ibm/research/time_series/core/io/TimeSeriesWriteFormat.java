package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Map;

/**
 * Interface for writing TimeSeries
 *
 * @param <T> Value type
 */
public interface TimeSeriesWriteFormat<T> {
    /**
     * Write TimeSeries object
     *
     * @param observations Observation collection
     * @param valueEncoder function that translates a value to a String
     * @param options      Map of options
     */
    void write(ObservationCollection<T> observations, UnaryMapFunction<T, String> valueEncoder, Map<String, Object> options);
}
