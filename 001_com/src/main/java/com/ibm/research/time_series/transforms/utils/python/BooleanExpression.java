/*
 * Expression type yielding a Boolean, used as a predicate.
 */
package com.ibm.research.time_series.transforms.utils.python;

public interface BooleanExpression<INPUT> extends Expression<INPUT, Boolean> {
	// no methods
}
