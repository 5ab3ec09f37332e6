package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * DataSink to log Observations
 *
 * @param <T> value type of Observations
 */
public class LoggerDataSink<T> extends RecordDataSink<T> {
    /**
     * Fixed at construction; every record goes to this logger.
     */
    private Logger logger;
    /**
     * One priority for all records; filtering depends on the logger's level.
     */
    private Priority priority;

    /**
     * @param logger       the logger to use (log4j)
     * @param priority     priority of the produced log messages
     * @param recordToLine delegate function that converts an Observation to a String
     */
    public LoggerDataSink(Logger logger, Priority priority, UnaryMapFunction<Observation<T>, String> recordToLine) {
        super(recordToLine);
        this.logger = logger;
        this.priority = priority;
    }


    @Override
    protected void writeRecord(String record) {
        logger.log(priority, record);
    }
}
