package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/** A pull stream time series reader in Python
 * {@inheritDoc}.
 * 
 * @param <MESSAGE> the message type.
 * @param <T> the time series value type.
 *
 */
public class PythonPullStreamTimeSeriesReader<MESSAGE, T> extends PullStreamTimeSeriesReader<MESSAGE, T> {
    private UnaryMapFunction<MESSAGE, Optional<Observation<T>>> parseOp;
    private Supplier<List<MESSAGE>> pollSupplier;
    
    public PythonPullStreamTimeSeriesReader(UnaryMapFunction<MESSAGE, Optional<Observation<T>>> parseOp, Supplier<List<MESSAGE>> pollSupplier) {
        this.parseOp = parseOp;
        this.pollSupplier = pollSupplier;
    }

    @Override
    protected Iterator<MESSAGE> poll() {
        // Each poll asks the supplier for a fresh list. An empty list gives an empty iterator, so
        // that poll yields no messages.
        return pollSupplier.get().iterator();
    }
    

    @Override
    public Optional<Observation<T>> parse(MESSAGE message) {
        // The supplied function's Optional is returned as it is, including when it is empty.
        return parseOp.evaluate(message);
    }
}
