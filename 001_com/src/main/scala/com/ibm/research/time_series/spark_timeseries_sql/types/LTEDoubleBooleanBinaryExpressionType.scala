/*
 * Gives true when the left double result is at most the right one.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class LTEDoubleBooleanBinaryExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
  extends DoubleBooleanBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * 2.0 <= 2.0 gives true, and a NaN operand gives false.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1) <= rightExpression(v1)
}
