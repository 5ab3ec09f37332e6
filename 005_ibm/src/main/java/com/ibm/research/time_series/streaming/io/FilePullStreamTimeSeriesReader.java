/*
 * Single-series file reader that delegates to the multi-series file reader, tagging every parsed
 * observation with the constant key 1 and dropping the key again in parse. Polling, finish
 * detection and the optional sort-before-read all come from the delegate, so the same locking and
 * draining rules apply to its poll.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class FilePullStreamTimeSeriesReader<T> extends PullStreamTimeSeriesReader<String, T> {

    /**
     * Delegate in which every key is 1; it is public, so callers can reach the multi-series reader
     * directly.
     */
    public FilePullStreamMultiTimeSeriesReader<Integer, T> reader;
    
    public FilePullStreamTimeSeriesReader(String largeFilePath, UnaryMapFunction<String, Optional<Observation<T>>> mapFunc, boolean sort) {
        this(Collections.singletonList(largeFilePath), mapFunc, sort);
    }

    public FilePullStreamTimeSeriesReader(List<String> largeFilePaths, UnaryMapFunction<String, Optional<Observation<T>>> mapFunc, boolean sort) {
        // The wrapped function keeps empty results empty, so unparsable lines are still skipped.
        this.reader = new FilePullStreamMultiTimeSeriesReader<>(largeFilePaths, m -> mapFunc.evaluate(m).map(x -> new Pair<>(1, x)), sort);
    }

    public FilePullStreamTimeSeriesReader(String path, UnaryMapFunction<String, Optional<Observation<T>>> mapFunc) {
        this(path, mapFunc, false);
    }

    public FilePullStreamTimeSeriesReader(List<String> paths, UnaryMapFunction<String, Optional<Observation<T>>> mapFunc) {
        this.reader = new FilePullStreamMultiTimeSeriesReader<>(paths, m -> mapFunc.evaluate(m).map(x -> new Pair<>(1, x)));
    }

    @Override
    protected Iterator<String> poll() {
        // Returns the delegate's locked iterator; the base read drains it fully with
        // forEachRemaining, which releases the lock.
        return this.reader.poll();
    }

    @Override
    public Optional<Observation<T>> parse(String s) {
        return this.reader.parse(s).map(x -> x.right);
    }

    @Override
    public boolean isFinished() {
        return this.reader.isFinished();
    }

    @Override
    public boolean isFinite() {
        return true;
    }
}
