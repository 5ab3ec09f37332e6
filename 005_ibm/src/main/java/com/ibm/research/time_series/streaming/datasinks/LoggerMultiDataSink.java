package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Logs each key and observation record at a single priority fixed at construction.
 */
class LoggerMultiDataSink<K, T> extends RecordMultiDataSink<K, T> {
    private Logger logger;
    private Priority priority;

    /**
     * @param logger       the logger to use (log4j)
     * @param priority     priority of the produced log messages
     * @param recordToLine delegate function that converts a pair of a key and Observation to a String
     */
    public LoggerMultiDataSink(Logger logger, Priority priority, BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        super(recordToLine);
        this.logger = logger;
        this.priority = priority;
    }


    @Override
    protected void writeRecord(String record) {
        logger.log(priority, record);
    }
}
