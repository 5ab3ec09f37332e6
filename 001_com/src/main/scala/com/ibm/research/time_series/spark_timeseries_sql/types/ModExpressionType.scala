/*
 * Floating remainder of the left double result divided by the right one, on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class ModExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * The sign follows the left side, so -7.0 % 3.0 is -1.0, and a zero divisor gives NaN.
   */
  override def apply(v1: INPUT): Double = leftExpression(v1) % rightExpression(v1)
}
