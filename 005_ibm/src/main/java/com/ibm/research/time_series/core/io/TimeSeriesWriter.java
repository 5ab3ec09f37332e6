package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.writers.CSVTimeSeriesWriterFormat;
import com.ibm.research.time_series.core.io.writers.ObjectFileTimeSeriesWriterFormat;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to write TimeSeries
 *
 * @param <T> Value type
 */
public class TimeSeriesWriter<T> {
    /**
     * Written as given; the writer does not copy or sort it.
     */
    private ObservationCollection<T> observations;

    /**
     * Options are handed to the chosen format unchanged; setting the same key again replaces the
     * earlier value.
     */
    private Map<String, Object> options;

    private UnaryMapFunction<T, String> valueEncoder;

    /**
     * Constructor
     *
     * @param observations collection of Observations
     */
    public TimeSeriesWriter(ObservationCollection<T> observations) {
        this.observations = observations;
        this.options = new HashMap<>();
        // Values are encoded with toString unless encodeValue replaces it.
        this.valueEncoder = Object::toString;
    }

    /**
     * Set encoder for converting values to strings
     *
     * @param valueEncoder function that translates a value to a String
     * @return TimeSeriesWriter instance
     */
    public TimeSeriesWriter<T> encodeValue(UnaryMapFunction<T, String> valueEncoder) {
        // Only the last encoder set before save is used.
        this.valueEncoder = valueEncoder;
        return this;
    }

    /**
     * Set a write option
     *
     * @param optionKey   option key
     * @param optionValue option value
     * @return TimeSeriesWriter instance
     */
    public TimeSeriesWriter<T> option(String optionKey, Object optionValue) {
        this.options.put(optionKey, optionValue);
        return this;
    }


    /**
     * @param timeSeriesWriteFormat TimeSeriesWriteFormat to use
     */
    public void save(TimeSeriesWriteFormat<T> timeSeriesWriteFormat) {
        timeSeriesWriteFormat.write(observations, valueEncoder, options);
    }

    /**
     * Write TimeSeries as a CSV file
     *
     * @param path path to write
     */
    public void csv(String path) {
        // A new format object is built for each call.
        save(new CSVTimeSeriesWriterFormat<>(path));
    }

    /**
     * Write "serialized" object to a file
     *
     * @param path path to write
     */
    public void objectFile(String path) {
        save(new ObjectFileTimeSeriesWriterFormat<>(path));
    }
}
