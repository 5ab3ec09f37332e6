/*
 * Sums the values into one, so an empty list gives 0.0.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class AddCombinerType()          extends CombinerType[Double](l => l.sum)
