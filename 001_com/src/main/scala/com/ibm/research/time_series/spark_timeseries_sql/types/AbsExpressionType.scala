/*
 * Yields the absolute value of the inner double expression, evaluated afresh on each input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class AbsExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.abs(expressionType(v1))
}
