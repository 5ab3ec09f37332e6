package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;

/**
 * An expression evaluated on an input value, producing an output value.
 * @param <INPUT> input type
 * @param <OUTPUT> result type
 */
public interface Expression<INPUT, OUTPUT> extends UnaryMapFunction<INPUT, OUTPUT> {
	// no methods
}
