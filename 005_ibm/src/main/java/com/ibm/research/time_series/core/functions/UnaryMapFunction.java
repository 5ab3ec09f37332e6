package com.ibm.research.time_series.core.functions;

import java.io.Serializable;

/**
 * Maps one value to another.
 */
@FunctionalInterface
public interface UnaryMapFunction<IN, OUT> extends Serializable {
    OUT evaluate(IN in);
}
