/*
 * Assigns Spark records keyed by a Long timestamp to partitions that each cover one fixed-length
 * time bucket. The bucket is one step coarser than the TimeFactor's data period.
 * TimePartitionerUtils aligns the configured start and end to that bucket. The partition count and
 * each key's index are both measured in whole buckets from that aligned start.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner

import java.time.temporal.ChronoUnit
import java.time.{Duration, Instant}

import org.apache.spark.Partitioner

class TimePartitioner(tf: TimeFactor) extends Partitioner{

  val timeFactor: TimeFactor = tf
  val dataPeriod = tf.getPeriod
  /**
   * Seconds map to hours, minutes to days, hours or days to months, and weeks or months to years;
   * any other period gives NON_TIME.
   */
  val partitionPeriod = {
    if (dataPeriod == TimeFactor.Period.SECOND)
      TimeFactor.Period.HOUR
    else if (dataPeriod == TimeFactor.Period.MINUTES)
      TimeFactor.Period.DAY
    else if (dataPeriod == TimeFactor.Period.HOUR)
      TimeFactor.Period.MONTH
    else if (dataPeriod == TimeFactor.Period.DAY)
      TimeFactor.Period.MONTH
    else if (dataPeriod == TimeFactor.Period.WEEK)
      TimeFactor.Period.YEAR
    else if (dataPeriod == TimeFactor.Period.MONTH)
      TimeFactor.Period.YEAR
    else
      TimeFactor.Period.NON_TIME
  }

  /**
   * These calls read timeFactor and partitionPeriod back through this, so they must stay below
   * those vals or the utilities would see them still null.
   */
  val startInstant = TimePartitionerUtils.partitionStartInstant(this, tf.getStart)
  val endInstant = TimePartitionerUtils.partitionEndInstant(this, tf.getEnd)

  val start: Long = TimePartitionerUtils.partitionStart(this, tf.getStart)
  val end: Long = TimePartitionerUtils.partitionEnd(this, tf.getEnd)

  val durationBetween = Duration.between(startInstant, endInstant)
  final val NUM_DAYS_PER_MONTH = 30
  final val NUM_DAYS_PER_YEAR = 365

  /**
   * Months count as 30 days and years as 365, so 65 days under MONTH gives 2; numPartitions adds 1
   * so the end bucket also gets an index.
   */
  val getNumPartitions: Int = {
    if (partitionPeriod == TimeFactor.Period.HOUR)
      durationBetween.abs().toHours.toInt
    else if (partitionPeriod == TimeFactor.Period.DAY)
      durationBetween.abs().toDays.toInt
    else if (partitionPeriod == TimeFactor.Period.MONTH)
      (durationBetween.abs().toDays / NUM_DAYS_PER_MONTH).toInt
    else if (partitionPeriod == TimeFactor.Period.YEAR)
      (durationBetween.abs().toDays / NUM_DAYS_PER_YEAR).toInt
    else
      100
  }

  override def numPartitions: Int = getNumPartitions + 1

  /**
   * For example, key 7,200,500 ms floors to the hour at 7,200,000, and with an HOUR bucket
   * starting at epoch 0 it lands in partition 2.
   */
  override def getPartition(key: Any): Int = {
    val ts = key.asInstanceOf[Long]
    val timestampType = tf.getTimestampType

    val tsInstant =
      if(timestampType == TimeFactor.TimeStampType.MILLISECOND)
        Instant.ofEpochMilli(ts-ts%(1000*60*60))
      else
        Instant.ofEpochSecond(ts-ts%(60*60))

    // Instant supports no month or year units, so these count fixed-length days
    val between = if (partitionPeriod == TimeFactor.Period.HOUR)
      ChronoUnit.HOURS.between(startInstant, tsInstant)
    else if (partitionPeriod == TimeFactor.Period.DAY)
      ChronoUnit.DAYS.between(startInstant, tsInstant)
    else if (partitionPeriod == TimeFactor.Period.MONTH)
      ChronoUnit.DAYS.between(startInstant, tsInstant) / NUM_DAYS_PER_MONTH
    else if (partitionPeriod == TimeFactor.Period.YEAR)
      ChronoUnit.DAYS.between(startInstant, tsInstant) / NUM_DAYS_PER_YEAR
    else
      10
    between.toInt
  }
  /**
   * Only the TimeFactor is compared, since every other field is derived from it.
   */
  override def equals(other: Any): Boolean = other match {
    case otherTP: TimePartitioner =>
      otherTP.timeFactor == timeFactor
    case _ =>
      false
  }
}
