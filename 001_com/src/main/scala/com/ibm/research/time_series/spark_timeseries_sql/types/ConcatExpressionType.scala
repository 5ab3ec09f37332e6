/*
 * Joins the string results of two sub-expressions on the same input, left first.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + STRING_OUTPUT
class ConcatExpressionType[INPUT]
    (leftExpression: StringExpressionType[INPUT], rightExpression: StringExpressionType[INPUT])
  extends StringBinaryExpressionType[INPUT](leftExpression, rightExpression) {
  /**
   * String interpolation turns a null side into the text null rather than throwing.
   */
  override def apply(v1: INPUT): String = s"${leftExpression(v1)}${rightExpression(v1)}"
}
