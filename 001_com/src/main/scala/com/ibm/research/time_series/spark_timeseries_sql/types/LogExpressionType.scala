package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Yields the natural logarithm of the inner value; zero gives -Infinity and negatives give NaN.
 */
class LogExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.log(expressionType(v1))
}
