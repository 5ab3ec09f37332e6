package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

/**
 * Writes one line to standard output for each key and observation pair, in the order set by
 * RecordMultiDataSink.
 */
class ConsoleMultiDataSink<K, T> extends RecordMultiDataSink<K, T> {
    /**
     *
     * @param recordToLine delegate function that converts a pair of a key (from a MultiTimeSeries) and an Observation to a String
     */
    public ConsoleMultiDataSink(BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        super(recordToLine);
    }

    @Override
    protected void writeRecord(String record) {
        System.out.println(record);
    }
}
