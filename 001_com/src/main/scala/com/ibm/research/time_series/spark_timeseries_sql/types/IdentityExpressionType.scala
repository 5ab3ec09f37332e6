/*
 * Generic expression that returns its input unchanged, and the typed identity expressions build on
 * it.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class IdentityExpressionType[T] extends LiteralExpressionType[T, T] {
  override def apply(v1: T): T = v1
}
