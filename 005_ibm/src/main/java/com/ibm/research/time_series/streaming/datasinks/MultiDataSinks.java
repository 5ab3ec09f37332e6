/*
 * Static factories that hand out the package-private keyed sinks as MultiDataSink instances. Each
 * call builds a new sink around the given function, logger, stream or queue.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.io.OutputStream;
import java.util.Queue;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Class to create some MultiDataSinks
 */
public class MultiDataSinks {
    /**
     * Factory method to create a ConsoleMultiDataSink
     */
    public static <K, T> MultiDataSink<K, T> console(BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        return new ConsoleMultiDataSink<>(recordToLine);
    }

    /**
     * Logs each record at the given priority, in tick order across all keys.
     */
    public static <K, T> MultiDataSink<K, T> logger(Logger logger, Priority priority, BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        return new LoggerMultiDataSink<>(logger, priority, recordToLine);
    }

    /**
     * Wraps the stream in a BufferedWriter that writes one line per record and flushes after each
     * one.
     */
    public static <K, T> MultiDataSink<K, T> outputStream(OutputStream outputStream, BinaryMapFunction<K, Observation<T>, String> recordToLine) {
        return new OutputStreamMultiDataSink<>(outputStream, recordToLine);
    }

    /**
     * The queue gets (key, observation) pairs, not strings, sorted by tick.
     */
    public static <K, T> MultiDataSink<K, T> queue(Queue<Pair<K, Observation<T>>> queue) {
        return new QueueMultiDataSink<>(queue);
    }


}
