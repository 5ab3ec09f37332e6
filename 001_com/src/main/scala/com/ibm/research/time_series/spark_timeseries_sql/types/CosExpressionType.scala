package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Yields math.cos of the inner expression's value, treating that value as radians.
 */
class CosExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.cos(expressionType(v1))
}
