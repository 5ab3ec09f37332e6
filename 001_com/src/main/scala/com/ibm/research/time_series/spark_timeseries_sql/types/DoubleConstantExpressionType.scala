/*
 * Constant Double expression that ignores its input and fits wherever a double expression is
 * needed.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class DoubleConstantExpressionType[T](v: Double) extends ConstantExpressionType[T, Double](v) with DoubleExpressionType[T] {
}
