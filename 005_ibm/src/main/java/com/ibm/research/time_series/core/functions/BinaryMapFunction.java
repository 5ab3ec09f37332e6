package com.ibm.research.time_series.core.functions;

import java.io.Serializable;

/**
 * Maps two values to one.
 */
@FunctionalInterface
public interface BinaryMapFunction<IN1, IN2, OUT> extends Serializable {
    OUT evaluate(IN1 left, IN2 right);
}
