/*
 * Yields the square root of the inner expression's value; negative values give NaN.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class SqrtExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.sqrt(expressionType(v1))
}
