/*
 * Keeps the largest value, e.g. 1.0, 5.0, 3.0 give 5.0.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class MaxCombinerType()          extends CombinerType[Double](l => l.max)
