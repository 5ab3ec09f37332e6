/*
 * Reads per-station weather rows from a CSV into a short time-series RDD and keeps only the series
 * with exactly 1126 observations. It then min-max normalizes each of the seven value columns
 * against their ranges across all stations. Finally it clusters the stations with constrained
 * k-means, seeded by three named stations, and prints each station's score. loadObservations feeds
 * TimeSeriesRDD.fromObservations, and produceMinMax supplies the per-column ranges used for
 * normalization.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.sql.Timestamp

import com.ibm.research.time_series.core.scala_api.utils.Implicits.{ObservationCollectionImplicits, Observation}
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.k_means.{KMeans, ReferenceCentroids}
import org.apache.spark.sql.SparkSession
import com.ibm.research.time_series.transforms.scala_api.reducers.SimilarityReducers

import org.apache.spark.rdd.RDD

import scala.collection.JavaConverters._
import java.time.{ZoneId, ZonedDateTime}

object KMeansClusteringSample2 {
  /**
   * Min/max pairs and a sum used as tuple members of the observation values compared in
   * performDynamicTimeWarping.
   */
  final case class Humidity(min: Double, max: Double)
  final case class Cloud(min: Double, max: Double)
  final case class Wind(min: Double, max: Double)
  final case class Temp(min: Double, max: Double)
  final case class Precip(sum: Double)

  def loadObservations(sparkSession: SparkSession,
                       path: String): RDD[(String, Observation[Array[Double]])] = {
    val lines = sparkSession.sparkContext.textFile(path)
    // skip the header line of the first partition
    lines.mapPartitionsWithIndex { (i, part) =>
      // Only partition 0 holds the header row; this assumes that partition is non-empty, because
      // next() is called without a check.
      if (i == 0) {
        part.next()
        part
      }
      else part
    }.map(line => {
      val split = line.split(",")
      // Column 1 is month/day/two-digit year, so "3/15/12" becomes 2012-03-15 at midnight in the
      // system default zone.
      val dateSplit = split(1).split("/")
      val dt = ZonedDateTime.of(("20" + dateSplit(2)).toInt, dateSplit(0).toInt, dateSplit(1).toInt, 0, 0, 0, 0, ZoneId.systemDefault())

      // Epoch milliseconds become the observation timestamp, and column 0 becomes the series key.
      val timestamp = Timestamp.from(dt.toInstant).getTime
      (split(0), Observation(timestamp, Array[Double](split(7).toDouble, split(8).toDouble, split(13).toDouble, split(14).toDouble, split(2).toDouble, split(3).toDouble, split(21).toDouble)))
    })
  }

  def produceMinMax(tsRDD: TimeSeriesRDD[_, Array[Double]]): Array[(Double, Double)] = {
    def minMaxCombine(x: Array[(Double, Double)], y: Array[(Double, Double)]): Array[(Double, Double)] = {
      x.zip(y).map(x => (Math.min(x._1._1, x._2._1), Math.max(x._1._2, x._2._2)))
    }
    // Seeds one (Double.MaxValue, Double.MinValue) pair per column, sized from the first
    // observation, so any real value replaces both bounds.
    val initial = tsRDD.rdd.first()._2.first().getValue.map(x => (Double.MaxValue, Double.MinValue))
    tsRDD.rdd.map(series => {
      // Within each series, every observation's columns are folded by index into running (min,
      // max) pairs, and the per-series results are then merged column-wise.
      series._2.asScala.map(x => x.getValue).aggregate(series._2.first().getValue.map(x => (Double.MaxValue, Double.MinValue)))((agg, cur) => agg.zipWithIndex.map(x => (Math.min(cur(x._2), x._1._1), Math.max(cur(x._2), x._1._2))), minMaxCombine)
    }).aggregate(initial)((agg1, agg2) => minMaxCombine(agg1, agg2), (agg1, agg2) => minMaxCombine(agg1, agg2))
  }

  def performDynamicTimeWarping(station1: ObservationCollection[(Humidity, Cloud, Wind, Temp, Precip)],
                                station2: ObservationCollection[(Humidity, Cloud, Wind, Temp, Precip)]): Double = {
    val ts1 = station1.toTimeSeries
    val ts2 = station2.toTimeSeries

    // The per-pair cost averages the min and max absolute differences for each of the four ranged
    // fields and adds half the precipitation difference. For example, humidity min 2 vs 4 with max
    // 6 vs 6 contributes 1.
    val dynamicTimeWarping = SimilarityReducers.nonConstraintDtw((v1: Observation[(Humidity, Cloud, Wind, Temp, Precip)], v2: Observation[(Humidity, Cloud, Wind, Temp, Precip)]) => {
      (Math.abs(v1.getValue._1.min - v2.getValue._1.min) + Math.abs(v1.getValue._1.max - v2.getValue._1.max)) / 2.0 +
        (Math.abs(v1.getValue._2.min - v2.getValue._2.min) + Math.abs(v1.getValue._2.max - v2.getValue._2.max)) / 2.0 +
        (Math.abs(v1.getValue._3.min - v2.getValue._3.min) + Math.abs(v1.getValue._3.max - v2.getValue._3.max)) / 2.0 +
        (Math.abs(v1.getValue._4.min - v2.getValue._4.min) + Math.abs(v1.getValue._4.max - v2.getValue._4.max)) / 2.0 +
        Math.abs(v1.getValue._5.sum - v2.getValue._5.sum) / 2.0
    })

    ts1.reduce(ts2, dynamicTimeWarping)
  }

  def main(args: Array[String]) {
    // the entry point to all functionality in spark is the SparkSession class
    val session = SparkSession.builder().master("local[*]").appName("kmeans series sample").config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec").getOrCreate()

    val tsRDD = TimeSeriesRDD.fromObservations(loadObservations(session, "./samples/src/test/resources/weather.csv")).filterSeries((x: ObservationCollection[Array[Double]]) => x.size == 1126)

    val minMax = produceMinMax(tsRDD)

    val normalized =
      // Maps each column with (v - min) / |max - min|, so min 10, max 30 and v 25 give 0.75. A
      // column whose min equals its max yields NaN or Infinity.
      tsRDD.mapSeriesValue(value => value.indices.map(i => (value(i) - minMax(i)._1) / Math.abs(minMax(i)._2 - minMax(i)._1)).toArray)
    val kStations = normalized.collectAsMap()

    // These three keys must survive the size filter, or the map lookup throws.
    val referenceCentroids = new ReferenceCentroids(kStations("CWWA"), kStations("CYLW"), kStations("CYWL"))

    // Distance is the L1 sum over columns. The merge step averages two arrays weighted by d1 and
    // d2.
    val kMeansModel = KMeans.trainConstraint[Array[Double]](normalized,
                                (x, y) => x.zip(y).map(z => Math.abs(z._1 - z._2)).sum,
                                (x, y, d1, d2) => x.zip(y).map(z => (z._1 * d1 + z._2 * d2)/(d1 + d2)))(
                                referenceCentroids, 100, 2)

    // Pairs each station key with the trained model's score for its normalized series.
    val clusterRDD = normalized.rdd.map(series => {
      (series._1, kMeansModel.score(series._2))
    })

    clusterRDD.foreach(println(_))
  }
}
