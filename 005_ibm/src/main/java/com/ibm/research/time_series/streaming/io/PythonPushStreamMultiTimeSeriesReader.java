package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Optional;

/** A multi-time series push stream reader in Python
 * {@inheritDoc}.
 * 
 * @param <MESSAGE> the message type.
 * @param <K> the key type.
 * @param <T> the time series value type.
 *
 */
public class PythonPushStreamMultiTimeSeriesReader<MESSAGE, K, T> extends PushStreamMultiTimeSeriesReader<MESSAGE, K, T> {
    private UnaryMapFunction<MESSAGE, Optional<Pair<K, Observation<T>>>> parseOp;

    /**
     * The parse function is the only state. Messages arrive through callback rather than by
     * polling.
     */
    public PythonPushStreamMultiTimeSeriesReader(UnaryMapFunction<MESSAGE, Optional<Pair<K, Observation<T>>>> parseOp) {
        this.parseOp = parseOp;
    }

    @Override
    public Optional<Pair<K, Observation<T>>> parse(MESSAGE message) {
        // The Optional from the supplied function is passed through untouched.
        return parseOp.evaluate(message);
    }
    
    @Override
    public void callback(MESSAGE message) {
        // Adds no behaviour. Each message goes straight to the inherited callback.
        super.callback(message);
    }
}
