/*
 * Expression type yielding a Number, which comparisons read as doubles.
 */
package com.ibm.research.time_series.transforms.utils.python;

public interface NumberExpression<INPUT> extends Expression<INPUT, Number> {
	// no methods.
}
