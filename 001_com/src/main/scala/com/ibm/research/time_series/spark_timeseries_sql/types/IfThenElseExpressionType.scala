package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Evaluates the boolean condition on the input, then runs only the chosen branch on that same
 * input, so the other branch is never evaluated.
 */
class IfThenElseExpressionType[IN, OUT](ifIn: BooleanExpressionType[IN], thenIn: ExpressionType[IN, OUT], elseIn: ExpressionType[IN, OUT]) extends ExpressionType[IN, OUT] {
  override def apply(v1: IN): OUT = if (ifIn(v1)) thenIn(v1) else elseIn(v1)
}
