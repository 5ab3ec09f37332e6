/*
 * Sums the double results of two sub-expressions, both evaluated on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class AddExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Both sides run on every call, and NaN on either side gives NaN.
   */
  override def apply(v1: INPUT): Double = leftExpression(v1) + rightExpression(v1)
}
