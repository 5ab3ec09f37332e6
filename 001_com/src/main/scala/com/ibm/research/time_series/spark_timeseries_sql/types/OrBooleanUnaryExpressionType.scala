/*
 * Logical OR of two boolean sub-expressions evaluated on the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + BOOL_OUTPUT
class OrBooleanUnaryExpressionType[INPUT](leftExpression: BooleanExpressionType[INPUT], rightExpression: BooleanExpressionType[INPUT])
    extends BooleanBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Short-circuits, so when the left side is true the right side is never evaluated.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1) || rightExpression(v1)
}
