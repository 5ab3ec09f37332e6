/*
 * Finds the boundaries of the time bucket that holds a raw timestamp, for the bucket size a
 * TimePartitioner chose. The start functions floor the value to a multiple of the bucket length.
 * The end functions add one bucket less one unit, which gives the last millisecond or second
 * inside that bucket. The Instant variants read the value as milliseconds or seconds according to
 * the TimeFactor's timestamp type, and the Long variants turn the Instant back into that same
 * unit.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner

import java.time.Instant

object TimePartitionerUtils {

  /**
   * The end is inclusive and is given in the input's own unit, so it can be compared directly with
   * raw keys.
   */
  def partitionEnd(timePartitioner: TimePartitioner, ts: Long): Long = {
    val timestampType = timePartitioner.timeFactor.getTimestampType
    if(timestampType == TimeFactor.TimeStampType.MILLISECOND)
      partitionEndInstant(timePartitioner, ts).toEpochMilli
    else
      partitionEndInstant(timePartitioner, ts).getEpochSecond
  }

  def partitionStart(timePartitioner: TimePartitioner, ts: Long): Long = {
    val timestampType = timePartitioner.timeFactor.getTimestampType
    if(timestampType == TimeFactor.TimeStampType.MILLISECOND)
      partitionStartInstant(timePartitioner, ts).toEpochMilli
    else
      partitionStartInstant(timePartitioner, ts).getEpochSecond
  }

  /**
   * Any period other than HOUR, DAY or MONTH, NON_TIME included, takes the year-length branch; for
   * example, 90,000 seconds under DAY gives an end of 172,799.
   */
  def partitionEndInstant(timePartitioner: TimePartitioner, ts: Long): Instant = {
    val timeFactor = timePartitioner.timeFactor
    val partitionPeriod = timePartitioner.partitionPeriod
    val timestampType = timeFactor.getTimestampType
    if(timestampType == TimeFactor.TimeStampType.MILLISECOND) {
      if (partitionPeriod == TimeFactor.Period.HOUR)
        Instant.ofEpochMilli(ts - (ts % (1000 * 60 * 60)) + (1000 * 60 * 60) - 1)
      else if (partitionPeriod == TimeFactor.Period.DAY)
        Instant.ofEpochMilli(ts - (ts % (1000 * 60 * 60 * 24)) + (1000 * 60 * 60 * 24) - 1)
      else if (partitionPeriod == TimeFactor.Period.MONTH)
      // average month length
        Instant.ofEpochMilli(ts - (ts % 2629743000L) + 2629743000L - 1)
      else
      // average year length
        Instant.ofEpochMilli(ts - (ts % 31556926000L) + 31556926000L - 1)
    }else{
      if (partitionPeriod == TimeFactor.Period.HOUR)
        Instant.ofEpochSecond(ts - (ts % (60 * 60)) + (60 * 60) - 1)
      else if (partitionPeriod == TimeFactor.Period.DAY)
        Instant.ofEpochSecond(ts - (ts % (60 * 60 * 24)) + (60 * 60 * 24) - 1)
      else if (partitionPeriod == TimeFactor.Period.MONTH)
      // average month length
        Instant.ofEpochSecond(ts - (ts % 2629743L) + 2629743L - 1)
      else
      // average year length
        Instant.ofEpochSecond(ts - (ts % 31556926L) + 31556926L - 1)
    }
  }

  /**
   * The remainder keeps the sign of ts, so a value before the epoch moves up toward zero, while a
   * positive ts always lands on or below itself; for example, 90,000 seconds under DAY gives
   * 86,400.
   */
  def partitionStartInstant(timePartitioner: TimePartitioner, ts: Long): Instant = {
    val timeFactor = timePartitioner.timeFactor
    val partitionPeriod = timePartitioner.partitionPeriod
    val timestampType = timeFactor.getTimestampType
    if(timestampType == TimeFactor.TimeStampType.MILLISECOND) {
      if (partitionPeriod == TimeFactor.Period.HOUR)
        Instant.ofEpochMilli(ts - (ts % (1000 * 60 * 60)))
      else if (partitionPeriod == TimeFactor.Period.DAY)
        Instant.ofEpochMilli(ts - (ts % (1000 * 60 * 60 * 24)))
      else if (partitionPeriod == TimeFactor.Period.MONTH)
      // average month length
        Instant.ofEpochMilli(ts - ts % 2629743000L)
      else
      // average year length
        Instant.ofEpochMilli(ts - ts % 31556926000L)
    }else{
      if (partitionPeriod == TimeFactor.Period.HOUR)
        Instant.ofEpochSecond(ts - (ts % (60 * 60)))
      else if (partitionPeriod == TimeFactor.Period.DAY)
        Instant.ofEpochSecond(ts - (ts % (60 * 60 * 24)))
      else if (partitionPeriod == TimeFactor.Period.MONTH)
      // average month length
        Instant.ofEpochSecond(ts - ts % 2629743L)
      else
      // average year length
        Instant.ofEpochSecond(ts - ts % 31556926L)
    }
  }
}
