package com.ibm.research.time_series.core.core_transforms.map;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.Serializable;

/**
 * Transform that maps each value of a time series
 *
 * @param <INPUT>  input type of time series
 * @param <OUTPUT> output type of time series
 */
class UnaryMap<INPUT, OUTPUT> extends UnaryTransform<INPUT, OUTPUT> implements Serializable {
    /**
     * Fixed serial version so serialized transforms stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -6073551441218211288L;


    /**
     * Applied to each value on its own; the time tick of every observation is kept as is.
     */
    private UnaryMapFunction<INPUT, OUTPUT> expression;

    /**
     * Transforms elements of the time series
     *
     * @param expression expression that transforms value
     */
    UnaryMap(UnaryMapFunction<INPUT, OUTPUT> expression) {
        this.expression = expression;
    }

    /**
     * Reads the source range first; an empty range returns the shared empty collection and never
     * calls the expression.
     */
    @Override
    public ObservationCollection<OUTPUT> evaluate(long t1, long t2, boolean inclusive) {
        ObservationCollection<INPUT> input = getTimeSeries().getValues(t1, t2, inclusive);
        if (input.isEmpty()) {
            return Observations.empty();
        }
        // Builder is sized to the input, since the output has exactly one observation per input
        // observation.
        TSBuilder<OUTPUT> tsBuilder = Observations.newBuilder(input.size());
        input.forEach(x -> tsBuilder.add(new Observation<>(x.getTimeTick(), expression.evaluate(x.getValue()))));
        return tsBuilder.result();
    }

    /**
     * The copy shares the same expression instance rather than a copy of it.
     */
    @Override
    public Object clone() {
        return new UnaryMap<>(expression);
    }
}
