/*
 * Fixes the Expression output type to String for string-valued expression trees.
 */
package com.ibm.research.time_series.transforms.utils.python;

@SuppressWarnings("serial")
public interface StringExpression<INPUT> extends Expression<INPUT, String> {
}
