/*
 * Yields math.atan of the inner expression's value, a radian angle within [-pi/2, pi/2].
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class ATanExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.atan(expressionType(v1))
}
