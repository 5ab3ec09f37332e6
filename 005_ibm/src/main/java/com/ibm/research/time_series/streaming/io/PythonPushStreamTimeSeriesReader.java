package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

import java.util.Optional;

/** A time series push stream reader in Python
 * {@inheritDoc}.
 * 
 * @param <MESSAGE> the message type.
 * @param <T> the time series value type.
 *
 */
public class PythonPushStreamTimeSeriesReader<MESSAGE, T> extends PushStreamTimeSeriesReader<MESSAGE, T> {
    private UnaryMapFunction<MESSAGE, Optional<Observation<T>>> parseOp;

    /**
     * Holds only the parse function. Messages are pushed in through callback.
     */
    public PythonPushStreamTimeSeriesReader(UnaryMapFunction<MESSAGE, Optional<Observation<T>>> parseOp) {
        this.parseOp = parseOp;
    }

    @Override
    public Optional<Observation<T>> parse(MESSAGE message) {
        // The supplied function's result is returned untouched.
        return parseOp.evaluate(message);
    }    

    @Override
    public void callback(MESSAGE message) {
        // Adds nothing and forwards each message to the inherited callback.
        super.callback(message);
    }
}
