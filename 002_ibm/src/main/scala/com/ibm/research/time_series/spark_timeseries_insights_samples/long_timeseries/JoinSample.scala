/*
 * Loads the same observations twice. One copy is averaged over 30-minute windows; the other gets
 * random offsets and is averaged over 15-minute windows. A left join with linear interpolation
 * pairs each value of the first series with an optional value from the second, and the pairs are
 * printed.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import org.apache.spark.{SparkConf, SparkContext}
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators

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
        Observation(split(1).toLong, split(2).toDouble)
      })

    val tsRdd1 = LongTimeSeriesRDD.fromObservations(observations)
      .segmentByTime(30.minutes, 30.minutes)
      .transform(MathReducers.average)

    val tsRdd2 = LongTimeSeriesRDD.fromObservations(observations).map(x => x + Math.random())
      .segmentByTime(15.minutes, 15.minutes)
      .transform(MathReducers.average)

    // Every left observation yields a tuple of its value and an Option of the right value, so the
    // right side can be empty where nothing pairs with it.
    val joined = tsRdd1.leftJoin[Double, (Double, Option[Double])](tsRdd2, (x,  y) => (x, y), 1, 1, Interpolators.linear)

    joined.collect().foreach(println)

  }

}
