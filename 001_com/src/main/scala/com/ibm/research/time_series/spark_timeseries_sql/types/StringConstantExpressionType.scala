/*
 * Constant String expression that ignores its input and fits wherever a string expression is
 * needed.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class StringConstantExpressionType[T](v: String) extends ConstantExpressionType[T, String](v) with StringExpressionType[T] {
}
