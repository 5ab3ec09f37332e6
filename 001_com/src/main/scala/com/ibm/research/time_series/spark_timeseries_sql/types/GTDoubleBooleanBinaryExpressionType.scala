/*
 * Gives true when the left double result is strictly greater than the right one.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class GTDoubleBooleanBinaryExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
  extends DoubleBooleanBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * A NaN operand on either side makes the comparison false.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1) > rightExpression(v1)
}
