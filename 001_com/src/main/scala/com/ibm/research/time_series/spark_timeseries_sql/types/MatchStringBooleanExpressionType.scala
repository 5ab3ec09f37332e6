package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * The regex must match the whole string, so a partial match gives false; an invalid pattern throws
 * PatternSyntaxException.
 */
class MatchStringBooleanExpressionType[INPUT](expression: StringExpressionType[INPUT], regexExpression: StringExpressionType[INPUT])
  extends StringBooleanBinaryExpressionType[INPUT](expression, regexExpression) {
  /**
    * apply the expression
    *
    * @param v1 the input
    * @return the output
    */
  override def apply(v1: INPUT): Boolean = expression(v1).matches(regexExpression(v1))
}
