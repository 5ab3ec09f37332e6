/*
 * Builds two averaged series from the same respiration readings and left-joins them, printing each
 * joined record. Each CSV line becomes an observation with field 1 as a long timestamp and field 2
 * as a double value. The first series averages 30-minute windows. The second adds random noise to
 * every value and then averages 15-minute windows. The join pairs the two series, and the result
 * is collected to the driver and printed.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import org.apache.spark.{SparkConf, SparkContext}

object JoinSample {
  def main(args: Array[String]): Unit = {

    val conf = new SparkConf()
      .setAppName("Spark-TS Long time series example")
      .setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)

    val observations = sc.textFile("./samples/src/test/resources/respirations01.txt")
      .map(x => {
        val split = x.split(",")
        // Field 0 is ignored, and a line with fewer than three fields or a non-numeric value
        // throws during the map.
        Observation(split(1).toLong, split(2).toDouble)
      })

    val tsRdd1 = LongTimeSeriesRDD
      .fromObservations(observations)
      .segmentByTime(30 minutes, 30 minutes)
      .transform(MathReducers.average())
    val tsRdd2 = LongTimeSeriesRDD
      .fromObservations(observations)
      .map(_ + Math.random())
      .segmentByTime(15 minutes, 15 minutes)
      .transform(MathReducers.average())

    // The tuple function keeps both sides' values side by side in each joined record.
    val joined = tsRdd1.leftJoin(tsRdd2)((x, y) => (x, y))(1, 1, Interpolators.linear)

    // Collect pulls every joined record into driver memory before printing.
    joined.collect.foreach(println)

  }
}
