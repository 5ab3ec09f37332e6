package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + DOUBLE_OUTPUT
abstract class DoubleBinaryExpressionType[INPUT](leftExpression: DoubleExpressionType[INPUT], rightExpression: DoubleExpressionType[INPUT])
extends BinaryExpressionType[INPUT, Double, Double](leftExpression, rightExpression) with DoubleExpressionType[INPUT] {
}
