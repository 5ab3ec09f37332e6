/*
 * Scala enumeration with seven cross-type values.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

object CrossType extends Enumeration {
  type CrossType = Value
  val ALL, LT, UT, SLT, SUT, SMALLER, LARGER = Value
}
