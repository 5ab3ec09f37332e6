package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Yields the base-10 logarithm of the inner value; zero gives -Infinity and negatives give NaN.
 */
class Log10ExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.log10(expressionType(v1))
}
