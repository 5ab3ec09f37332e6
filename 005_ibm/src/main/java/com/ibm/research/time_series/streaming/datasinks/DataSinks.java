package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.functions.DataSink;

import java.io.OutputStream;
import java.util.Queue;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Class to create some DataSinks
 */
public class DataSinks {


    /**
     * Factory method to create a ConsoleDataSink
     */
    public static <T> DataSink<T> console(UnaryMapFunction<Observation<T>, String> recordToLine) {
        // Each factory call builds a new sink; no instance is shared between calls.
        return new ConsoleDataSink<>(recordToLine);
    }

    /**
     * Factory method to create a LoggerDataSink
     *
     * @param logger       the logger to use (log4j)
     * @param priority     priority of the produced log messages
     * @param recordToLine delegate function that converts an Observation to a String
     */
    public static <T> DataSink<T> logger(Logger logger, Priority priority, UnaryMapFunction<Observation<T>, String> recordToLine) {
        return new LoggerDataSink<>(logger, priority, recordToLine);
    }

    /**
     * Factory method to create a OutputStreamDataSink
     *
     * @param outputStream outputStream to write
     * @param recordToLine delegate function that converts an Observation to a String
     */
    public static <T> DataSink<T> outputStream(OutputStream outputStream, UnaryMapFunction<Observation<T>, String> recordToLine) {
        return new OutputStreamDataSink<>(outputStream, recordToLine);
    }

    /**
     * Factory method to create a QueueDataSink
     *
     * @param queue Queue to enqueue the items
     */
    public static <T> DataSink<T> queue(Queue<Observation<T>> queue) {
        return new QueueDataSink<>(queue);
    }
}
