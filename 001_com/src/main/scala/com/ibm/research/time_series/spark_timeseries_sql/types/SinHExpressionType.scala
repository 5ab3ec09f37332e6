/*
 * Yields the hyperbolic sine of the inner expression's value, evaluated afresh on each input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class SinHExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.sinh(expressionType(v1))
}
