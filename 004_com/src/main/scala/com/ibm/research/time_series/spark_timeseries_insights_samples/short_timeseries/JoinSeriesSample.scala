/*
 * Builds two short numeric series on a local Spark context, aligns the second to the first with
 * linear interpolation, splits both into segments and computes a correlation for each pair of
 * segments. Each step consumes the previous step's output, so the order is fixed.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import org.apache.spark.SparkContext._
import org.apache.spark.SparkContext
import org.apache.spark.SparkConf

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import com.ibm.research.time_series.core.scala_api.utils.Implicits._

object JoinSeriesSample {
  def main(args: Array[String]) {

    val conf = new SparkConf()
      .setAppName("join series sample")
      .setMaster("local")

    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)

    // numSlices = 2 spreads the seven observations over two partitions.
    val rdd = sc.parallelize(List(
                       Observation(1, 1.0),
                       Observation(3, 4.0),
                       Observation(7, 2.0),
                       Observation(11, 3.0),
                       Observation(12, 13.0),
                       Observation(14, 5.0),
                       Observation(16, 6.0)),
                       numSlices = 2)
    val rdd2 = sc.parallelize(List(
                       Observation(1, 1.0),
                       Observation(2, 4.0),
                       Observation(7, 2.0),
                       Observation(11, 3.0),
                       Observation(13, 13.0),
                       Observation(15, 5.0),
                       Observation(16, 7.0)),
                       numSlices = 2)

    // Both RDDs get the same single key, so each becomes one series under that key.
    val rddWithKey = rdd.map(("key", _))
    val rddWithKey2 = rdd2.map(("key", _))

    val tsRdd = TimeSeriesRDD.fromObservations(rddWithKey)
    val tsRdd2 = TimeSeriesRDD.fromObservations(rddWithKey2)

    // Times 3, 12 and 14 occur only in the first series, so values must be interpolated; linearly
    // between (2, 4.0) and (7, 2.0), time 3 gives 3.6.
    val (a1, a2) = tsRdd.leftAlign(tsRdd2)(Some(Interpolators.linear()))

    val a1Seg = a1.segment(3, 2)
    // _.get unwraps the Option values of the aligned second series, and a None would throw.
    val a2Seg = a2.map(_.get).segment(3, 2)

    val correlation = a1Seg.transform(a2Seg)(MathReducers.correlation())

    correlation.print()
    
  }
}
