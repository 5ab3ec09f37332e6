package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/** A pull stream multi-time series reader implemented in Python
 * {@inheritDoc}.
 * 
 * @param <MESSAGE> the message type.
 * @param <K> the key type.
 * @param <T> the time series value type.
 *
 */
public class PythonPullStreamMultiTimeSeriesReader<MESSAGE, K, T> extends PullStreamMultiTimeSeriesReader<MESSAGE, K, T> {
    private UnaryMapFunction<MESSAGE, Optional<Pair<K, Observation<T>>>> parseOp;
    private Supplier<List<MESSAGE>> pollSupplier;
    
    public PythonPullStreamMultiTimeSeriesReader(UnaryMapFunction<MESSAGE, Optional<Pair<K, Observation<T>>>> parseOp, Supplier<List<MESSAGE>> pollSupplier) {
        this.parseOp = parseOp;
        this.pollSupplier = pollSupplier;
    }

    @Override
    protected Iterator<MESSAGE> poll() {
        // Each poll asks the supplier for a fresh list and iterates it. An empty list gives an
        // empty iterator, so that poll yields no messages.
        return pollSupplier.get().iterator();
    }
    

    @Override
    public Optional<Pair<K, Observation<T>>> parse(MESSAGE message) {
        // Parsing is fully delegated. The Optional from the supplied function is returned
        // unchanged, empty or not.
        return parseOp.evaluate(message);
    }
}
