package com.ibm.research.time_series.spark_timeseries_sql.types

//INPUT => DOUBLE_OUTPUT => BOOL_OUTPUT
abstract class DoubleBooleanBinaryExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
  extends BinaryExpressionType[INPUT, Double, Boolean](leftExpression, rightExpression) with BooleanExpressionType[INPUT] {
}
