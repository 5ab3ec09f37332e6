/*
 * Compares two sub-expression results of one shared output type with equals and gives a boolean.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class EqualsBooleanBinaryExpressionType[INPUT, EXP_OUTPUT](leftExpression: ExpressionType[INPUT, EXP_OUTPUT], rightExpression: ExpressionType[INPUT, EXP_OUTPUT])
    extends BinaryExpressionType[INPUT, EXP_OUTPUT, Boolean](leftExpression, rightExpression) with BooleanExpressionType[INPUT] {
  /**
   * Equals is called on the left result, so a null left result throws rather than giving false.
   */
  override def apply(v1: INPUT): Boolean = leftExpression(v1).equals(rightExpression(v1))
}
