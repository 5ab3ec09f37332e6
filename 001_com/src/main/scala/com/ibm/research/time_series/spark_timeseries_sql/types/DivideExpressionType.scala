/*
 * Divides the left double result by the right one, both evaluated on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class DivideExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Double division does not throw: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN.
   */
  override def apply(v1: INPUT): Double = leftExpression(v1) / rightExpression(v1)
}
