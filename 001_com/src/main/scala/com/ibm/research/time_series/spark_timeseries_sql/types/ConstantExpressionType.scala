/*
 * Ignores its input and returns the value given at construction.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class ConstantExpressionType[T, T2](v: T2) extends LiteralExpressionType[T, T2] {
  override def apply(v1: T): T2 = v
}
