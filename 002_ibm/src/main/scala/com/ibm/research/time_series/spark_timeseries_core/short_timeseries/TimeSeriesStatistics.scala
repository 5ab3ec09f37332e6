/*
 * Summary statistics for a time series, grouped into timestamp gaps, numeric value spread and rank
 * extremes; each group is an Option, so any of them may be absent.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

object TimeSeriesStatistics {
  case class TimeStatistics(
      minInterval: Long,
      maxInterval: Long,
      averageInterval: Double) extends Serializable

  case class DoubleStatistics(
      minValue: Double,
      maxValue: Double,
      avgValue: Double,
      standardDeviation: Double) extends Serializable

  /**
   * Generic in VALUE so the lowest and highest ranked observations keep their own type.
   */
  case class ValueStatistics[VALUE](
      minRank: VALUE,
      maxRank: VALUE) extends Serializable

}
case class TimeSeriesStatistics[VALUE](
    timeStatistics: Option[TimeSeriesStatistics.TimeStatistics], 
    doubleStatistics: Option[TimeSeriesStatistics.DoubleStatistics], 
    valueStatistics: Option[TimeSeriesStatistics.ValueStatistics[VALUE]])
