package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

/**
  * The Sample show loading time series data as observations from file
  * then train feature based kmeans and classify the data
  *
  * To run:
  * "spark-submit --class com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries.FeatureBasedClusteringSample ."
  */

import java.sql.Timestamp
import java.time.{ZoneId, ZonedDateTime}

import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.FeatureBased
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SparkSession

object FeatureBasedClusteringSample {
  final case class Humidity(min: Double, max: Double)

  def main(args: Array[String]): Unit = {


    val session = SparkSession.builder()
      .master("local[*]")
      .appName("kmeans series sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    val tsRDD = TimeSeriesRDD.fromObservations(loadObservations(session, "./samples/src/test/resources/BCSample.csv"))

    //Choosing stations as reference series
    val kStations = tsRDD.rdd.collect().slice(1, 3).map(_._2)

    // Distance is the mean absolute gap of min and max, e.g. (10, 20) vs (14, 26) gives (4 + 6) /
    // 2 = 5.0.
    val featureBasedModel = FeatureBased.trainConstraint(tsRDD, kStations,
      (t1: Humidity, t2: Humidity) => 1.0 * (math.abs(t1.min - t2.min) + math.abs(t1.max - t2.max)) / 2.0)(3, 50)

    //Applying back on the TS-RDD, to put each series in its group
    val clustersRDD = tsRDD.rdd.map(series => (series._1, featureBasedModel.score(series._2)))
    clustersRDD.foreach(println)
  }

  /**
    * Load data as observations from CSV file
    *
    * @param sparkSession spark session
    * @param path         file path for the CSV file
    * @return RDD of ID and observation
    */
  def loadObservations(sparkSession: SparkSession, path: String): RDD[(String, Observation[Humidity])] = {
    // Only partition 0 begins with the header; if that partition is empty, part.next throws.
    sparkSession.sparkContext.textFile(path).mapPartitionsWithIndex { (i, part) =>
      // skip the header line
      if (i == 0) {
        part.next
      }
      part
    }.map { line =>
      val split = line.split(",")
      val castTime = split(1).split("/")
      // Dates are month/day/two-digit-year, so "3/7/15" becomes midnight on 2015-03-07 in the JVM
      // default zone, making the epoch millis host-dependent.
      val dt = ZonedDateTime.of(("20" + castTime(2)).toInt, castTime(0).toInt, castTime(1).toInt, 0, 0, 0, 0, ZoneId.systemDefault())
      val timestamp = Timestamp.from(dt.toInstant).getTime
      (split(0), Observation(timestamp, Humidity(split(11).toDouble, split(12).toDouble)))
    }
  }

}
