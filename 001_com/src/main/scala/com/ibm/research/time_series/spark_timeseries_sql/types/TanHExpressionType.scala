/*
 * Yields the hyperbolic tangent of the inner value, within [-1, 1] for any non-NaN value.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class TanHExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.tanh(expressionType(v1))
}
