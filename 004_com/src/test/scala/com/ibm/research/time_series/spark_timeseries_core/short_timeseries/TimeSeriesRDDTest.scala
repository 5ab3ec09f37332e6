/*
 * Tests TimeSeriesRDD, a set of keyed short series built from (key, tick, value) triples. It
 * covers maps, filters and reductions, unions, count- and time-based segments, alignment and
 * resampling, pair-wise and Granger transforms, forecasting, and reading CSV and object files.
 * pairs gives key a seven irregular ticks and key b the same ticks with doubled values, so the
 * results can be checked by hand.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD._
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.transforms.forecastors.Forecasters
import com.ibm.research.time_series.transforms.interpolators.{Interpolators => JInterpolators}
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.{DistanceReducers, MathReducers}
import com.ibm.research.time_series.transforms.scala_api.transformers.StatTransformers
import org.apache.spark.sql.{Encoders, SparkSession}
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

object TimeSeriesRDDTest {
  var spark: SparkSession = _

  @BeforeClass def up(): Unit = spark = SparkSession.builder().master("local[2]").appName("short series").getOrCreate()

  @AfterClass def down(): Unit = spark.stop()

  /** key a: ticks 1,3,7,11,12,14,16; key b: the values doubled */
  def pairs: Seq[(String, Long, Double)] = {
    val a = Seq((1L, 1.0), (3L, 4.0), (7L, 2.0), (11L, 3.0), (12L, 13.0), (14L, 5.0), (16L, 6.0))
    a.map(x => ("a", x._1, x._2)) ++ a.map(x => ("b", x._1, 2 * x._2))
  }

  def tsRDD(): TimeSeriesRDD[String, Double] =
    TimeSeriesRDD.fromDataset(spark.createDataset(pairs)(Encoders.tuple(Encoders.STRING, Encoders.scalaLong, Encoders.scalaDouble)))
}

class TimeSeriesRDDTest {
  import TimeSeriesRDDTest._

  private def values[T](oc: ObservationCollection[T]): Seq[(Long, T)] = oc.asScala.map(o => (o.getTimeTick, o.getValue)).toSeq

  @Test def buildsMapsFiltersAndReducesSeries(): Unit = {
    val ts = tsRDD()
    assertEquals(Set("a", "b"), ts.collect().keySet)
    // Key a's first values, 1.0 and 4.0, double to 2.0 and 8.0.
    assertEquals(Seq((1L, 2.0), (3L, 8.0)), values(ts.map(_ * 2).collectSeries("a")).take(2))
    // Only 13, 5 and 6 in key a exceed 4.
    assertEquals(3, ts.filter(_ > 4).collectSeries("a").size)
    // 1 + 4 + 2 + 3 + 13 + 5 + 6 = 34.
    assertEquals(34.0, ts.reduceSeries(MathReducers.sum).collectAsMap()("a"), 1e-9)
    val stats = ts.describe.collectAsMap()("b")
    assertEquals(7, stats.count)
    // Key b doubles key a's maximum of 13.
    assertEquals(26.0, stats.max, 1e-9)
  }

  @Test def unionsSharedKeysOnceAndReadsKeysByName(): Unit = {
    val ts = tsRDD()
    // Both unions leave one record per key, two in all; series a then holds both sets of seven
    // observations, 14 in total.
    assertEquals(2L, ts.union(ts.map(_ + 1)).rdd.count())
    assertEquals(2L, ts.unionSeries(ts.map(_ + 1)).rdd.count())
    assertEquals(14, ts.union(ts.map(_ + 1)).collectSeries("a").size)
    // The columns are reordered, so the key and tick columns must be found by name.
    val df = spark.createDataFrame(pairs).toDF("key", "ts", "v").select("ts", "key", "v")
    assertEquals(Set("a", "b"), TimeSeriesRDD.fromDataFrame[String](df, "key", "ts").collect().keySet)
  }

  @Test def segmentsAndReducesSegmentPairs(): Unit = {
    val ts = tsRDD()
    val segments = ts.segment(3, 2)
    // Segments of three records stepping by two start at records 0, 2 and 4 (ticks 1, 7 and 12);
    // one starting at record 6 would hold only tick 16 and is not produced.
    assertEquals(Seq(1L, 7L, 12L), values(segments.collectSeries("a")).map(_._1))
    // Each segment correlates perfectly with the same segment plus one.
    val correlation = segments.transform(ts.map(_ + 1).segment(3, 2))(MathReducers.correlation()).collectSeries("a")
    assertTrue(values(correlation).forall(v => math.abs(v._2 - 1.0) < 1e-9))
    val byTime = ts.segmentByTime(5, 5).collectSeries("a")
    // the last window, [16, 20], runs past the data and is dropped
    assertEquals(Seq(1L, 6L, 11L), values(byTime).map(_._1))
    // Each segment's distance to itself is 0.
    val dtw = segments.transform(segments)(DistanceReducers.nonConstraintDtw[Double]((x, y) => math.abs(x.getValue - y.getValue)))
    assertEquals(Set(0.0), values(dtw.collectSeries("a")).map(_._2).toSet)
  }

  @Test def alignsWithInterpolation(): Unit = {
    val ts = tsRDD()
    // Dropping 4.0 removes tick 3 from a and tick 7 from b, where 2.0 was doubled to 4.0.
    val other = ts.filter(_ != 4.0)
    val (left, right) = ts.leftAlign(other)(Some(Interpolators.linear()))
    // tick 3 lies between (1, 1.0) and (7, 2.0) in the right series
    assertEquals(1.0 + 2.0 / 6, values(right.collectSeries("a"))(1)._2.get, 1e-9)
    // The left side keeps all seven ticks of a.
    assertEquals(7, left.collectSeries("a").size)
    // Resampling every 5 from tick 1 gives ticks 1, 6 and so on; at tick 6 the value is 4.0 + (2.0
    // − 4.0) × 3 / 4 = 2.5.
    val resampled = new JavaTimeSeriesRDD(ts).resampleSeries(5L, JInterpolators.linear().asInstanceOf[com.ibm.research.time_series.core.functions.Interpolator[Double]]).collectSeries("a")
    // tick 6 lies between (3, 4.0) and (7, 2.0)
    assertEquals(Seq((1L, 1.0), (6L, 2.5)), values(resampled).take(2))
  }

  @Test def pairsSeriesAndTestsGranger(): Unit = {
    val ts = tsRDD()
    val pairs = ts.segment(3, 2).pairWiseTransform(MathReducers.correlation())
    // Two keys yield four pair results.
    assertEquals(4, pairs.collect().size)
    val granger = ts.transformSeries(ts.map(_ + 1))(StatTransformers.grangerCausality(4, 4, 1)).collectSeries("a")
    assertTrue(granger.size > 0)
  }

  @Test def forecastsEachSeries(): Unit = {
    val forecast = tsRDD().forecastSeries(3, Forecasters.linear().asInstanceOf[com.ibm.research.time_series.core.forecasting.ObservationForecastingModel[Double]], 0.95).collectSeries("a")
    assertEquals(3, forecast.size)
    // All three forecasts lie beyond a's last tick, 16.
    assertTrue(forecast.first().getTimeTick > 16)
  }

  @Test def readsCsvAndObjectFiles(): Unit = {
    val dir = java.nio.file.Files.createTempDirectory("tsrdd")
    val csv = dir.resolve("in.csv")
    // Key a's lines arrive out of tick order and come back sorted.
    java.nio.file.Files.write(csv, "a,2,1.5\na,1,0.5\nb,1,7.0\n".getBytes("UTF-8"))
    // Each extractor parses one CSV column by position: key, tick and value.
    val fromCsv = TimeSeriesRDD.fromCSV[String, Double](spark, csv.toString)(_.getString(0), _.getString(1).toLong, _.getString(2).toDouble)
    assertEquals(Seq((1L, 0.5), (2L, 1.5)), values(fromCsv.collectSeries("a")))
    val objects = dir.resolve("objects").toString
    // The underlying RDD is written as an object file and read back, and series b must match the
    // original.
    tsRDD().rdd.saveAsObjectFile(objects)
    assertEquals(values(tsRDD().collectSeries("b")), values(TimeSeriesRDD.fromObjectFile[String, Double](spark, objects).collectSeries("b")))
  }
}
