/*
 * Yields math.tan of the inner value taken as radians; magnitudes grow very large near odd
 * multiples of pi/2.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class TanExpressionType[INPUT](expressionType: DoubleExpressionType[INPUT]) extends DoubleExpressionType[INPUT] {
  override def apply(v1: INPUT) = math.tan(expressionType(v1))
}
