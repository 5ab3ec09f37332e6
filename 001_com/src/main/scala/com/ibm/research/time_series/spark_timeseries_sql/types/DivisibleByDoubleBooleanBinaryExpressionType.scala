/*
 * Gives true when the left double result leaves a zero remainder after division by the right one.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + BOOL_OUTPUT
class DivisibleByDoubleBooleanBinaryExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
  extends DoubleBooleanBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Uses the floating remainder, so 7.5 % 2.5 is 0.0 and gives true, while a zero divisor gives
   * NaN and so false.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1) % rightExpression(v1) == 0
}
