/*
 * Tests whether the left string result starts with the right string result for the same input.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + BOOL_OUTPUT
class StartsWithStringBooleanBinaryExpressionType[INPUT]
    (leftExpression: StringExpressionType[INPUT], rightExpression: StringExpressionType[INPUT])
  extends StringBooleanBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * Left "temp_01" with right "temp" gives true, and an empty prefix gives true.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1).startsWith(rightExpression(v1))
}
