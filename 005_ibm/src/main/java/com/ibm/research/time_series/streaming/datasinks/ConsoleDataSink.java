package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

/**
 * Writes one line to standard output for each observation, in collection order.
 */
public class ConsoleDataSink<T> extends RecordDataSink<T> {
    /**
     * @param recordToLine delegate function that converts an Observation to a String
     */
    public ConsoleDataSink(UnaryMapFunction<Observation<T>, String> recordToLine) {
        super(recordToLine);
    }

    @Override
    protected void writeRecord(String record) {
        System.out.println(record);
    }
}
