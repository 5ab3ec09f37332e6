/*
 * Averages the values as their sum over their count, e.g. 2.0 and 4.0 give 3.0.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class AvgCombinerType()          extends CombinerType[Double](l => l.sum / l.length)
