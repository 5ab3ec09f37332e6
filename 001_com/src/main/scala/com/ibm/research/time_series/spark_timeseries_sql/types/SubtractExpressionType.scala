/*
 * Subtracts the right double result from the left one, both evaluated on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class SubtractExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * The left side is evaluated first, and left 5.0 with right 2.0 gives 3.0.
   */
  override def apply(v1: INPUT): Double = leftExpression(v1) - rightExpression(v1)
}
