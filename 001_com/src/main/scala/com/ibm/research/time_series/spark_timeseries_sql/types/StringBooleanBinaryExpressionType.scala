package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + BOOL_OUTPUT
abstract class StringBooleanBinaryExpressionType[INPUT]
    (leftExpression: StringExpressionType[INPUT], rightExpression: StringExpressionType[INPUT])
extends BinaryExpressionType[INPUT, String, Boolean](leftExpression, rightExpression) with BooleanExpressionType[INPUT] {
}
