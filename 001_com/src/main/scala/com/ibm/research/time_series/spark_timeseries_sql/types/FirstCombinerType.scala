/*
 * Keeps only the first value, so the list must not be empty.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class FirstCombinerType[T]()       extends CombinerType[T](l => l.head)
