/*
 * Multiplies the double results of two sub-expressions evaluated on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
class MultiplyExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
    extends DoubleBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Overflow gives Infinity rather than throwing, and Infinity times 0.0 gives NaN.
   */
  override def apply(v1: INPUT): Double = leftExpression(v1) * rightExpression(v1)
}
