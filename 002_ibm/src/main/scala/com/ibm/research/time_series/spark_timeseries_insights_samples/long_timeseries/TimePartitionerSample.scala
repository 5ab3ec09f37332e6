/*
 * Reads AirPassengers.csv as (Long timestamp, boxed Double) pairs. It builds a time series RDD
 * whose TimeFactor is given an explicit start, end and base date-time, then prints the partitioner
 * and the series bounds.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import java.time.ZonedDateTime

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

import org.apache.spark.{SparkConf, SparkContext}

object TimePartitionerSample {
  def main(args: Array[String]) {

    val conf = new SparkConf().setAppName("Spark-TS Long time series example").setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)
    val csv = sc.textFile("./samples/src/test/resources/AirPassengers.csv")
    // Column 0 is the timestamp and column 1 the value, boxed as java.lang.Double; each line is
    // split twice.
    val rowsToTuple = csv.map(line => (line.split(",")(0).toLong, line.split(",")(1).toDouble.asInstanceOf[java.lang.Double]))

    // ZonedDateTime.now() makes the base date-time differ on every run.
    val tf = TimeFactor.second(baseZonedDateTime = ZonedDateTime.now(),
      start = 1471501046442L, end = 1471902576187L, timeStampType = TimeFactor.TimeStampType.MILLISECOND)
    val tsRddLong = LongTimeSeriesRDD.rdd(tf, rowsToTuple)
    println(tsRddLong.rdd.partitioner)
    println("rdd start: " + tsRddLong.getStart)
    println("rdd end: " + tsRddLong.getEnd)




  }

}
