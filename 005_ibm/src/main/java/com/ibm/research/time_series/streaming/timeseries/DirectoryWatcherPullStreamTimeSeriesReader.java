/*
 * Reads a single series from a watched directory by reusing the multi-series directory reader.
 * Each parsed observation is wrapped under one fixed key, and parse strips that key off again.
 * poll passes the lines of new or modified files straight through.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.PullStreamTimeSeriesReader;

import java.util.Iterator;
import java.util.Optional;

class DirectoryWatcherPullStreamTimeSeriesReader<T> extends PullStreamTimeSeriesReader<String, T> {

    private DirectoryWatcherPullStreamMultiTimeSeriesReader<Integer, T> reader;

    DirectoryWatcherPullStreamTimeSeriesReader(String directoryPath,
                                               UnaryMapFunction<String, Optional<Observation<T>>> lineToObsOp){
        // Every line maps to the constant key 1, so all observations fall into one series; lines
        // the op rejects stay empty.
        reader = new DirectoryWatcherPullStreamMultiTimeSeriesReader<>(directoryPath, s ->
                lineToObsOp.evaluate(s).map(o -> new Pair<>(1, o)));
    }

    @Override
    protected Iterator<String> poll() {
        return reader.poll();
    }

    @Override
    public Optional<Observation<T>> parse(String s) {
        return reader.parse(s).map(o -> o.right);
    }
}
