package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Maps each input to the character count of the inner string expression, widened to Double.
 */
class LengthStringExpressionType[INPUT](expression: StringExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT): Double = expression(v1).length()
}
