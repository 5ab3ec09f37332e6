package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner

import java.time.ZonedDateTime

/**
 * How the ticks of one long series relate to time: the sampling period, whether ticks are epoch
 * milliseconds or seconds, a base date and the first and last tick (-1: measured from the data).
 * The partitioner sizes its partitions from the period. Equal when all fields are equal.
 */
case class TimeFactor(zonedDateTime: ZonedDateTime,
                      period: TimeFactor.Period.Period,
                      start: Long,
                      end: Long,
                      timestampType: TimeFactor.TimeStampType.TimeStampType) {
  def getZonedDateTime: ZonedDateTime = zonedDateTime

  def getPeriod: TimeFactor.Period.Period = period

  def getStart: Long = start

  def getEnd: Long = end

  def getTimestampType: TimeFactor.TimeStampType.TimeStampType = timestampType
}

object TimeFactor {

  object Period extends Enumeration {
    type Period = Value
    val SECOND, MINUTES, HOUR, DAY, WEEK, MONTH, YEAR, NON_TIME = Value
  }

  object TimeStampType extends Enumeration {
    type TimeStampType = Value
    val MILLISECOND, SECOND = Value
  }

  /** ticks sampled about every second */
  def second(baseZonedDateTime: ZonedDateTime = ZonedDateTime.now(),
             start: Long = -1,
             end: Long = -1,
             timeStampType: TimeStampType.TimeStampType = TimeStampType.MILLISECOND): TimeFactor =
    TimeFactor(baseZonedDateTime, Period.SECOND, start, end, timeStampType)

  /** ticks sampled about every minute */
  def minute(baseZonedDateTime: ZonedDateTime = ZonedDateTime.now(),
             start: Long = -1,
             end: Long = -1,
             timeStampType: TimeStampType.TimeStampType = TimeStampType.MILLISECOND): TimeFactor =
    TimeFactor(baseZonedDateTime, Period.MINUTES, start, end, timeStampType)

  /** ticks that are positions, not times */
  def nonTime(start: Long, end: Long): TimeFactor =
    TimeFactor(ZonedDateTime.now(), Period.NON_TIME, start, end, TimeStampType.MILLISECOND)
}
