/*
 * Inverts the wrapped boolean expression's result for each input, turning true into false.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class NotBooleanUnaryExpressionType[T](expression: BooleanExpressionType[T]) extends BooleanExpressionType[T] {
  override def apply(v1: T) = !expression(v1)
}
