package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.streaming.functions.DataSink;

/**
 * Subclasses only decide where a line goes; conversion and order are handled here.
 */
public abstract class RecordDataSink<T> implements DataSink<T> {
    private UnaryMapFunction<Observation<T>, String> recordToLine;

    /**
     * @param recordToLine delegate function that converts an Observation to a String
     */
    public RecordDataSink(UnaryMapFunction<Observation<T>, String> recordToLine) {
        this.recordToLine = recordToLine;
    }

    /**
     * Delegate function that writes the record String to a Sink
     *
     * @param record record represented as a String
     */
    protected abstract void writeRecord(String record);

    /**
     * Each observation is converted and written in collection order; an empty collection writes
     * nothing.
     */
    @Override
    public void dump(ObservationCollection<T> observations) {
        observations.forEach(o -> writeRecord(recordToLine.evaluate(o)));
    }
}
