package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + BOOL_OUTPUT
abstract class BooleanBinaryExpressionType[INPUT](leftExpression: BooleanExpressionType[INPUT], rightExpression: BooleanExpressionType[INPUT])
extends BinaryExpressionType[INPUT, Boolean, Boolean](leftExpression, rightExpression) with BooleanExpressionType[INPUT] {
}
