/*
 * Tests whether the left string result contains the right string result for the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + BOOL_OUTPUT
class ContainsStringBooleanBinaryExpressionType[INPUT]
    (leftExpression: StringExpressionType[INPUT], rightExpression: StringExpressionType[INPUT])
extends StringBooleanBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * An empty right string gives true, and a null left string throws.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1).contains(rightExpression(v1))
}
