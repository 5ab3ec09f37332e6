package com.ibm.research.time_series.spark_timeseries_sql.types

 //INPUT => LEFT_OUTPUT + RIGHT_OUTPUT + STRING_OUTPUT
abstract class StringBinaryExpressionType[INPUT](leftExpression: StringExpressionType[INPUT], rightExpression: StringExpressionType[INPUT])
extends BinaryExpressionType[INPUT, String, String](leftExpression, rightExpression) with StringExpressionType[INPUT] {
}
