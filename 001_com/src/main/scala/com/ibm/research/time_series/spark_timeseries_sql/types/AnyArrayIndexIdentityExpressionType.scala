/*
 * Picks the element at a fixed index from an Any array, and case-class equality compares that
 * index.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class AnyArrayIndexIdentityExpressionType(index: Int) extends ArrayIndexIdentityExpressionType[Any](index) {

}
