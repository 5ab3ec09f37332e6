/*
 * Loads comma-separated respiration readings into a time series RDD and prints its start and end.
 * It then resamples the series to one-minute steps with a spline interpolator and prints the
 * resampled points and bounds. It runs on a local Spark context.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators

import org.apache.spark.{SparkConf, SparkContext}

object InterpolateSample {
  def main(args: Array[String]) {

    val conf = new SparkConf().setAppName("Spark-TS Long time series example").setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)
    // Column 1 becomes the timestamp and column 2 the value; a bad line fails only once an action
    // runs.
    val rdd = sc.textFile("./samples/src/test/resources/respirations01.txt").map(x => {
      val split = x.split(",");
      (split(1).toLong,split(2).toDouble)
    })
    val tf = TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND)
    val tsRDD = LongTimeSeriesRDD.rdd(tf, rdd)

    println("rdd start: " + tsRDD.getStart)
    println("rdd end: " + tsRDD.getEnd)

    val tsRDDMinute = tsRDD.resample(1.minutes, 5, 5, Interpolators.spline)

    // With a local master, the foreach output appears in this console.
    tsRDDMinute.rdd.foreach(println)

    println("rdd start: " + tsRDDMinute.getStart)
    println("rdd end: " + tsRDDMinute.getEnd)


  }
}
