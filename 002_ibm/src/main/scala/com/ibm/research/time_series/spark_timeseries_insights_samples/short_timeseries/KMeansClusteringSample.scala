/*
 * Loads per-station humidity readings from a CSV into a time-series RDD, then clusters the
 * stations twice with k-means, both times seeded with the same three reference stations. The first
 * model trains with constraints and a pointwise distance over min and max humidity. The second
 * trains without constraints and uses the dynamic time warping distance from
 * performDynamicTimeWarping. Both models share one weighted-average centroid function, and each
 * prints a score for every station.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.sql.Timestamp
import java.time.{ZoneId, ZonedDateTime}

import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.{ConstraintKMeansModel, NonConstraintKMeansModel}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.k_means.{KMeans, ReferenceCentroids}
import com.ibm.research.time_series.transforms.scala_api.reducers.SimilarityReducers
import org.apache.log4j.{Level, Logger}
import org.apache.spark.sql.SparkSession

object KMeansClusteringSample {
  // disable the logging
  Logger.getLogger("org").setLevel(Level.OFF)
  Logger.getLogger("akka").setLevel(Level.OFF)

  // (min_humidity, max_humidity)
  final case class Humidity(min: Double, max: Double) extends Serializable

  def main(args: Array[String]): Unit = {
    // start with creation of a timeseries rdd
    val session = SparkSession
      .builder
      .master("local[*]")
      .appName("kmeans series sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    val tsRDD = TimeSeriesRDD.fromObservations(loadObservations(session, "./samples/src/test/resources/BCSample.csv"))

    // test k-means for a given k
    val kStations = tsRDD.rdd.collect().slice(1,4).map(_._2)
    // The distance is the average of the min and max differences, so (40, 80) against (50, 70)
    // gives (10+10)/2 = 10. The merge function weights each field, so min 40 with weight 1 and min
    // 60 with weight 3 gives 55.
    val kMeansModel: ConstraintKMeansModel[Humidity] = KMeans.trainConstraint[Humidity](
      tsRDD,
      (v1: Humidity, v2: Humidity) => (Math.abs(v1.min - v2.min) + Math.abs(v1.max - v2.max)) / 2.0,
      (v1: Humidity, v2: Humidity, w1: Double, w2: Double) => Humidity((v1.min*w1 + v2.min*w2) / (w1+w2), (v1.max*w1 + v2.max*w2) / (w1+w2)))(
      ReferenceCentroids(kStations: _*),
      maxIterations=8,
      2.0)
    // Scoring runs inside an RDD closure, so the model and the Serializable Humidity values travel
    // to the executors.
    val clusterRDD = tsRDD.rdd.map(series => (series._1, kMeansModel.score(series._2)))
    clusterRDD.foreach(println)

    val kMeansModelDTW: NonConstraintKMeansModel[Humidity] = KMeans.trainNonConstraint[Humidity](
      tsRDD,
      performDynamicTimeWarping(_, _),
      (v1: Humidity, v2: Humidity, w1: Double, w2: Double) => Humidity((v1.min*w1 + v2.min*w2) / (w1+w2), (v1.max*w1 + v2.max*w2) / (w1+w2)))(
      ReferenceCentroids(kStations: _*),
      maxIterations=8,
      2.0)
    val clusterRDD2 = tsRDD.rdd.map(series => (series._1, kMeansModelDTW.score(series._2)))
    clusterRDD2.foreach(println)
  }

  /**
   * Unlike the constrained distance, the per-point DTW cost adds the two absolute differences
   * without halving them.
   */
  def performDynamicTimeWarping(station1: ObservationCollection[Humidity],
                                station2: ObservationCollection[Humidity]): Double = {
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.{ObservationCollectionImplicits}
    val ts1: ScalaTimeSeries[Humidity] = station1.toTimeSeries
    val ts2: ScalaTimeSeries[Humidity] = station2.toTimeSeries
    val dynamicTimeWarping = SimilarityReducers.nonConstraintDtw(
      (v1: Observation[Humidity], v2: Observation[Humidity]) => Math.abs(v1.getValue.min - v2.getValue.min) + Math.abs(v1.getValue.max - v2.getValue.max))
    ts1.reduce(ts2, dynamicTimeWarping)
  }

  def loadObservations(sparkSession: SparkSession, path: String) = {
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.{Observation}

    sparkSession.sparkContext
      .textFile(path)
      .mapPartitionsWithIndex({ (i, part) =>
        // Only partition 0 holds the file's first line, which is the header, so it is skipped only
        // there.
        if (i == 0) {
          part.next()
          part
        } else part
      }) //drop first Line
      .map { line =>
      val split = line.split(",")
      val dateSplit = split(1).split("/")
      // Column 1 is read as month/day/two-digit year, so 3/7/15 becomes midnight on 2015-03-07 in
      // the system zone. Column 0 keys the station, and columns 11 and 12 give min and max
      // humidity.
      val dt = ZonedDateTime.of(("20"+dateSplit(2)).toInt, dateSplit(0).toInt, dateSplit(1).toInt, 0, 0, 0, 0, ZoneId.systemDefault())
      val timestamp = Timestamp.from(dt.toInstant).getTime
      (split(0), Observation(timestamp, Humidity(split(11).toDouble, split(12).toDouble)))
    }
  }
}
