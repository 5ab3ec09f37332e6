/*
 * Builds a 100-point series with values 1.0 to 100.0 on an hourly time reference anchored at the
 * current time. It flattens that series into (timeTick, value) pairs and spreads them into a Spark
 * RDD. It then wraps the pairs as a long time series RDD with a minute time factor in
 * milliseconds. Finally it adds 1 to every value and prints the result.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import java.time.{Duration, ZonedDateTime}

import com.ibm.research.time_series.core.utils.TRS
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import org.apache.spark.{SparkConf, SparkContext}

import scala.collection.JavaConverters._

object MapSample {

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf()
      .setAppName("Spark-TS Long time series example")
      .setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)
    val vector = (1 to 100).map(_.toDouble)

    val trs = TRS.of(Duration.ofHours(1), ZonedDateTime.now())
    val ts = TimeSeries(vector, Some(trs))

    // Collect returns a Java collection, so asScala converts it before the points are
    // parallelized.
    val rdd = sc.parallelize(ts.collect().asScala.toSeq)
      .map(x => (x.timeTick, x.value))
    val timeFactor = TimeFactor.minute(timeStampType = TimeFactor.TimeStampType.MILLISECOND)
    val tsRDD = LongTimeSeriesRDD.rdd(timeFactor, rdd)
      .map(_ + 1)
    // Foreach runs println on the executors, which with the local master write to the same
    // console.
    tsRDD.rdd.foreach(println)
  }
}
