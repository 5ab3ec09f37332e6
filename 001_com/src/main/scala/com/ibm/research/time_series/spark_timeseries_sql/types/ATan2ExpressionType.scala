/*
 * Computes the atan2 angle, in radians, of two double sub-expressions evaluated on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class ATan2ExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * The left value is y and the right is x, so left 1.0 with right 0.0 gives pi/2.
   */
  override def apply(v1: INPUT): Double = math.atan2(leftExpression(v1), rightExpression(v1))
}
