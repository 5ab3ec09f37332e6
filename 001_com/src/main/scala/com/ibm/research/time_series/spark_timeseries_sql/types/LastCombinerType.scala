/*
 * Keeps only the last value, so the list must not be empty.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class LastCombinerType[T]()        extends CombinerType[T](l => l.last)
