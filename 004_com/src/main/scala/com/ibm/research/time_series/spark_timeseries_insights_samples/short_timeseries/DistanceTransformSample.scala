/*
 * Builds a ticker series from a tab-separated file, pairs it with a noisy copy, segments both by
 * 24 hours and prints a dynamic time warping distance between them. loadObservations gives main a
 * Dataset of (symbol, epoch millis, price) rows, and both series are built from it.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers._
import org.apache.spark.sql.{Encoders, SparkSession}

/**
 * Samples the similarity transforms available in spark-timeseries-insights
 */
object DistanceTransformSample {
  def main(args: Array[String]): Unit = {
    // Create a SparkSession
    val session = SparkSession.builder
      .master("local[*]")
      .appName("similarity transform sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    val tickerObs = loadObservations(session, "./samples/src/test/resources/ticker.tsv")
    // The 24 hours values come from the imported Implicits, and both series are segmented with the
    // same arguments.
    val rdd = TimeSeriesRDD.fromDataset(tickerObs).segmentByTime(24 hours, 24 hours)
    val rdd2 = TimeSeriesRDD.fromDataset(tickerObs).map(_ + Math.random()).segmentByTime(24 hours, 24 hours)

    //simple dtw using double inputs and abs difference
    val similarity = rdd.transform(rdd2)(nonConstraintDtw[Double]((x, y) => Math.abs(x.getValue - y.getValue)))

    similarity.print()
  }

  def loadObservations(sparkSession: SparkSession, path: String) = {
    import java.time.ZoneId
    import java.time.ZonedDateTime
    val rowRdd = sparkSession.sparkContext.textFile(path).map { line =>
      // tab separated: year, month, day, symbol, price
      val tokens = line.split('\t')
      // Each line becomes midnight of its date in the JVM default zone, so the millis depend on
      // the machine's zone. A line with fewer than five fields or non-numeric parts throws once
      // Spark evaluates the map.
      val dt = ZonedDateTime.of(tokens(0).toInt, tokens(1).toInt, tokens(2).toInt, 0, 0, 0, 0, ZoneId.systemDefault)
      val symbol = tokens(3)
      val price = tokens(4).toDouble
      (symbol, java.sql.Timestamp.from(dt.toInstant).getTime, price)
    }
    sparkSession.createDataset(rowRdd)(Encoders.tuple(Encoders.STRING, Encoders.scalaLong, Encoders.scalaDouble))
  }

}
