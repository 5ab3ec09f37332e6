/*
 * Turns any input into a string through its own toString, acting as a string expression over Any.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class ToStringAnyIdentityExpressionType extends StringExpressionType[Any] {
  override def apply(v1: Any) = v1.toString
}
