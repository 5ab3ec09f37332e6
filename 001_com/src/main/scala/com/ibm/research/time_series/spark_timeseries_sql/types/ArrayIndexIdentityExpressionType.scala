/*
 * Returns the array element at the fixed index, and an out-of-range index throws.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class ArrayIndexIdentityExpressionType[T](index: Int) extends LiteralExpressionType[Array[T], T] {
  override def apply(v1: Array[T]): T = v1(index)
}
