/*
 * Raises the left double result to the power of the right one using math.pow.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class PowExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Left 2.0 with right 3.0 gives 8.0, and any value raised to 0.0 gives 1.0.
   */
  override def apply(v1: INPUT): Double = math.pow(leftExpression(v1), rightExpression(v1))
}
