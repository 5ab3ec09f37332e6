package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Yields e raised to the inner expression's value; large values overflow to Infinity.
 */
class ExpExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.exp(expressionType(v1))
}
