/*
 * Runs the Spark ML module on tiny in-memory data, with one two-thread local session shared by all
 * tests. levels() gives four series in two value bands and items() gives series of one-item sets.
 * The tests check that clustering groups same-band series and that a k-means model survives a save
 * and load. They also check that sequence mining finds a followed by b, and that item sets are
 * counted once per series.
 */
package com.ibm.research.time_series.spark_timeseries_ml

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, FileInputStream, InvalidClassException, ObjectOutputStream}
import java.nio.file.Files

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.clustering.k_means.containers.{NonConstraintKMeansModel => JNonConstraintKMeansModel}
import com.ibm.research.time_series.ml.scala_api.Implicits._
import com.ibm.research.time_series.ml.sequence_mining.containers.{DiscriminatorySubSequenceModel, ItemSet, ItemSetSequence}
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.clustering.feature_based.FeatureBased
import com.ibm.research.time_series.spark_timeseries_ml.clustering.k_means.{ComputeCentroids, KMeans, ReferenceCentroids}
import com.ibm.research.time_series.spark_timeseries_ml.itemset_mining.FrequentItemSetMining
import com.ibm.research.time_series.ml.scala_api.itemset_mining.functions.ItemSetMatchers
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.discriminatory_mining.DiscriminatorySequenceMining
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.subsequence_mining.FrequentSequenceMining
import org.apache.spark.sql.SparkSession
import org.junit.Assert.{assertEquals, assertNotEquals, assertNotNull, assertTrue}
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

object SparkMLTest {
  var spark: SparkSession = _

  /**
   * JUnit reaches up and down through the static forwarders Scala emits on class SparkMLTest for
   * companion members. The session therefore exists before the first test and is stopped once,
   * after the last.
   */
  @BeforeClass def up(): Unit = spark = SparkSession.builder().master("local[2]").appName("spark ml").getOrCreate()

  @AfterClass def down(): Unit = spark.stop()

  /** low1, low2 near 0; high1, high2 near 10 */
  def levels(): TimeSeriesRDD[String, Double] = {
    // Each series is 0.5 above its base at odd ticks, so low1 reads 0, 0.5, 0, 0.5, 0 and low2
    // stays exactly 1.0 above low1 at every tick.
    val series = Seq("low1" -> 0.0, "low2" -> 1.0, "high1" -> 10.0, "high2" -> 11.0)
    TimeSeriesRDD.fromObservations(spark.sparkContext.parallelize(
      for ((k, v) <- series; t <- 0 until 5) yield (k, Observation(t.toLong, v + (t % 2) * 0.5)), 2))
  }

  def items(key: String, values: String*): Seq[(String, com.ibm.research.time_series.core.observation.Observation[ItemSet[String]])] =
    values.zipWithIndex.map { case (v, i) => (key, Observation(i.toLong, Seq(v).itemSet())) }
}

class SparkMLTest {
  import SparkMLTest._

  /**
   * Brings the whole RDD to the driver as a map keyed by series; a repeated key would keep only
   * its last entry.
   */
  private def collect[K, V](ts: TimeSeriesRDD[K, V]): Map[K, ObservationCollection[V]] = ts.rdd.collect().toMap

  @Test def kMeansGroupsNearSeries(): Unit = {
    val ts = levels()
    val all = collect(ts)
    // With low1 and high1 as reference centroids, low2 differs from low1 by 1.0 at every tick and
    // from high1 by 9.0. So low2 must get low1's score and not high2's.
    val constraint = KMeans.trainConstraint[Double](ts, (a, b) => math.abs(a - b), (a, b, w1, w2) => (a * w1 + b * w2) / (w1 + w2))(
      ReferenceCentroids(all("low1"), all("high1")), 10, 0.01)
    assertEquals(constraint.score(all("low2")), constraint.score(all("low1")))
    assertNotEquals(constraint.score(all("low2")), constraint.score(all("high2")))

    val distance = (a: ObservationCollection[Double], b: ObservationCollection[Double]) =>
      a.toTimeSeries().reduce(b.toTimeSeries(), com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers.nonConstraintDtw[Double]((x, y) => math.abs(x.getValue - y.getValue)))
    // ComputeCentroids(2) picks the centroids from the data, so the test checks only whether two
    // series share a score, never which score.
    val nonConstraint = KMeans.trainNonConstraint[Double](ts, distance, (a, b, w1, w2) => (a * w1 + b * w2) / (w1 + w2))(ComputeCentroids(2), 10, 0.01)
    assertEquals(nonConstraint.score(all("high1")), nonConstraint.score(all("high2")))
    assertNotEquals(nonConstraint.score(all("low1")), nonConstraint.score(all("high2")))

    // the JSON form keeps centroids, statistics and the distance
    val out = new ByteArrayOutputStream()
    nonConstraint.javaModel.save(out)
    // Loading from the saved bytes must give the same score, and the per-centroid distribution
    // fractions must still sum to 1.
    val loaded = JNonConstraintKMeansModel.load[Double](new ByteArrayInputStream(out.toByteArray))
    assertEquals(nonConstraint.score(all("low2")), loaded.score(all("low2")))
    assertEquals(1.0, loaded.clusterDistributionsPerCentroid.asScala.map(_.doubleValue).sum, 1e-9)
    // a saved field holding a class from outside the model's packages is refused
    val foreign = new ByteArrayOutputStream()
    val foreignOut = new ObjectOutputStream(foreign)
    foreignOut.writeObject(new java.util.ArrayList(java.util.Arrays.asList(new File("x"))))
    foreignOut.close()
    // Only the centroids entry is replaced and every other entry comes from the valid save, so the
    // InvalidClassException cause can only come from that field. If the load succeeds, failed.get
    // throws, which also fails the test.
    val json = new org.json.JSONObject(out.toString("UTF-8")).put("centroids", java.util.Base64.getEncoder.encodeToString(foreign.toByteArray))
    assertTrue(scala.util.Try(JNonConstraintKMeansModel.load[Double](new ByteArrayInputStream(json.toString.getBytes("UTF-8"))))
      .failed.get.getCause.isInstanceOf[InvalidClassException])
  }

  @Test def featureBasedClusteringSeparatesLevels(): Unit = {
    val ts = levels()
    val all = collect(ts)
    val model = FeatureBased.trainConstraint(ts, Array(all("low1"), all("high1")), (a: Double, b: Double) => math.abs(a - b))(2, 20)
    assertEquals(model.score(all("low1")), model.score(all("low2")))
    assertNotEquals(model.score(all("low1")), model.score(all("high2")))
  }

  @Test def minesFrequentAndDiscriminatorySequences(): Unit = {
    val sc = spark.sparkContext
    val left = TimeSeriesRDD.fromObservations(sc.parallelize(
      items("l1", "a", "b", "c") ++ items("l2", "x", "a", "b") ++ items("l3", "a", "b", "y"), 2))
    val right = TimeSeriesRDD.fromObservations(sc.parallelize(
      items("r1", "a", "x", "y") ++ items("r2", "b", "c", "x") ++ items("r3", "x", "a", "b"), 2))
    val exact = SequenceMatchers.exact[String]()
    val matcher = (s: ItemSetSequence[String], oc: ObservationCollection[ItemSet[String]]) => Option(exact.matches(s, oc))

    // a is followed by b in every left series (l1 at ticks 0 and 1, l2 at 1 and 2, l3 at 0 and 1).
    // That gives a normalised frequency of 3/3 and a gap of one tick each time.
    val frequent = FrequentSequenceMining.train(left)(0.9, 3, matcher)
    val ab = new ItemSetSequence[String](Seq(Seq("a").itemSet(), Seq("b").itemSet()).itemSet)
    val fss = frequent.frequentSubSequences.asScala.find(_.sequence == ab).get
    assertEquals(1.0, fss.statistics.binaryMatchNormFrequency, 1e-9)
    assertEquals(1.0, fss.statistics.interArrivalStatistics.get(0).average, 1e-9)

    val model = DiscriminatorySequenceMining.train(left, right)(0.9, 3, matcher)
    val dss = model.discriminatorySubSequences.asScala.find(_.sequence == ab).get
    // a,b is in 3 of 3 left series and 1 of 3 right ones
    assertEquals(3.0, dss.statistics.lift(), 1e-9)
    val dir = Files.createTempDirectory("dsm").toFile
    val explored = DiscriminatorySequenceMining.explore(left, right)(1.0, 0.5, 0.5, 0.9, 3, matcher)(dir.getPath)
    assertTrue(explored.isDefined)
    val saved = new File(dir, "1.0.model.json")
    assertTrue(saved.exists())
    val loaded = DiscriminatorySubSequenceModel.load[String](new FileInputStream(saved))
    assertNotNull(loaded)
    // r3 (x, a, b) holds a then b and scores 1.0; r1 (a, x, y) has no b and scores 0.0.
    assertEquals(1.0, loaded.score(collect(right)("r3"), 3.0), 1e-9)
    assertEquals(0.0, loaded.score(collect(right)("r1"), 3.0), 1e-9)
  }

  @Test def minesFrequentItemSets(): Unit = {
    // With 3 series, a support of 0.6 needs at least 1.8, so 2 series. {a, b} (s1, s2) and {c}
    // (s1, s3) stay, and {d} (s3 only) is dropped.
    def strings(key: String, values: String*) = values.zipWithIndex.map { case (v, i) => (key, Observation(i.toLong, v)) }
    val ts = TimeSeriesRDD.fromObservations(spark.sparkContext.parallelize(
      strings("s1", "a", "b", "c") ++ strings("s2", "b", "a") ++ strings("s3", "c", "d")))
    val frequent = FrequentItemSetMining.train(ts, 0.6, ItemSetMatchers.subset[String, Int]()).toMap
    // Both orders of a and b are looked up, so the test does not depend on the order in which
    // FP-growth returns the items.
    assertEquals(Some(2L), frequent.get(Seq("a", "b").itemSet()).orElse(frequent.get(Seq("b", "a").itemSet())))
    assertEquals(Some(2L), frequent.get(Seq("c").itemSet()))
    assertTrue(frequent.get(Seq("d").itemSet()).isEmpty)
  }
}
