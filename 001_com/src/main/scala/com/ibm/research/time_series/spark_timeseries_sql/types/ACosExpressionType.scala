/*
 * Yields math.acos of the inner expression's value per input; values outside [-1, 1] give NaN.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class ACosExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.acos(expressionType(v1))
}
