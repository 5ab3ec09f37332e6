package com.ibm.research.time_series.core.functions;

import java.io.Serializable;

/**
 * Tells whether a value is kept.
 */
@FunctionalInterface
public interface FilterFunction<T> extends Serializable {
    boolean evaluate(T value);
}
