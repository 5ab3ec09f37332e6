/*
 * Builds an in-memory series of the values 1.0 to 100.0, spaced one hour apart, and copies its
 * observations into a Spark RDD of (timestamp, value) pairs. That RDD is wrapped as a long time
 * series partitioned by a minute time factor that reads timestamps as milliseconds. Each value is
 * then mapped and every observation printed.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import java.time.ZonedDateTime

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import org.apache.spark.{SparkConf, SparkContext}

import scala.collection.JavaConverters._

object MapSample {

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf()
      .setAppName("Spark-TS Long time series example")
      .setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)

    val now = ZonedDateTime.now()
    val vector = (1 to 100).map(_.toDouble)
    // the start time is left at its default, only the period is given
    val ts = TimeSeries[Double](vector, period = 1.hours)

    val rdd = sc.parallelize(ts.collect().asScala.toSeq).map(x => (x.timestamp(), x.value()))
    val escala: TimeFactor[Long] = TimeFactor.minute[Long](timeStampType = TimeFactor.TimeStampType.MILLISECOND)
    // The map touches values only, so 1.0 to 100.0 become 2.0 to 101.0 while timestamps stay
    // unchanged.
    val tsRDD = LongTimeSeriesRDD.rdd(escala, rdd).map(x => x + 1)

    tsRDD.rdd.foreach(println)
  }

}
