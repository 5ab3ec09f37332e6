/*
 * Keeps the smallest value, e.g. 1.0, 5.0, 3.0 give 1.0.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class MinCombinerType()          extends CombinerType[Double](l => l.min)
