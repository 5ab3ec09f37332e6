package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Yields the hyperbolic cosine of the inner expression's value, at least 1 for any non-NaN value.
 */
class CosHExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.cosh(expressionType(v1))
}
