/*
 * Yields math.sin of the inner expression's value, treating that value as radians.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class SinExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.sin(expressionType(v1))
}
