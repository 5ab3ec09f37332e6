/*
 * Slices one time series RDD by the same timestamp range twice, once keeping its partitions and
 * once with preservePartitions set to false. For each result it prints the start, end and
 * partition count. Timestamps in the input file are read as milliseconds, the same units as the
 * slice bounds.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import org.apache.spark.{SparkConf, SparkContext}

object SliceSample {

  def main(args: Array[String]) {

    val conf = new SparkConf().setAppName("Spark-TS Long time series example").setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)
    val rdd = sc.textFile("./samples/src/test/resources/respirations01.txt").map(x => {
      val split = x.split(",");
      (split(1).toLong,split(2).toDouble)
    })
    // Both slices below are taken from this same RDD, so the second is not a slice of the first.
    val tsRdd = LongTimeSeriesRDD.
      rdd(TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND), rdd)

    //slice preserve partition
    val slicedPreserve = tsRdd.slice(1434133767099L,1434138207090L)
    println("start: " + slicedPreserve.getStart)
    println("end: " + slicedPreserve.getEnd)
    // getNumPartitions reads partition metadata only and triggers no job.
    println("number of partitions: " +  slicedPreserve.rdd.getNumPartitions)

    //slice and shrink partition
    val slicedShrunk = tsRdd.slice(1434133767099L,1434138207090L, preservePartitions = false)
    println("start: " + slicedShrunk.getStart)
    println("end: " + slicedShrunk.getEnd)
    // Compare this count with the preserved slice's count to see how preservePartitions = false
    // changes the partitions.
    println("number of partitions: " +  slicedShrunk.rdd.getNumPartitions)

  }
}
