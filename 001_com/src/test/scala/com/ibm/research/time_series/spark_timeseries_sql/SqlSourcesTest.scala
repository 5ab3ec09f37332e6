/*
 * Tests the ways series enter the SQL layer: the time_series data source reading a CSV either as
 * one series per key or as one named series, DataFrame conversion of key, time and value columns,
 * and the Python-facing connectors reached by reflection for segmenting, reducing, byte
 * serialization and sequence mining. The companion object holds one local SparkSession with the
 * time-series types registered before any test, and every test uses it.
 */
package com.ibm.research.time_series.spark_timeseries_sql

import java.nio.file.Files

import com.ibm.research.time_series.core.exceptions.TSException
import com.ibm.research.time_series.core.transform.UnaryReducer
import com.ibm.research.time_series.core.utils.{ObservationCollection, PythonRecord, Segment, TRS}
import com.ibm.research.time_series.ml.sequence_mining.containers.{DiscriminatorySubSequenceModel, FrequentSubSequenceModel}
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatchers
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_sql.types.{AnyTimeSeries, TSType}
import com.ibm.research.time_series.spark_timeseries_sql.utils.Implicits._
import com.ibm.research.time_series.spark_timeseries_sql.utils.api.java.TimeSeriesDataFrame
import com.ibm.research.time_series.transforms.reducers.math.MathReducers
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.types.SqlTimeSeries
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

object SqlSourcesTest {
  var spark: SparkSession = _

  /**
   * Runs once before the tests; registration must follow session creation because it acts on that
   * session.
   */
  @BeforeClass def up(): Unit = {
    spark = SparkSession.builder().master("local[2]").appName("sql sources").getOrCreate()
    SqlTimeSeries.register(spark)
  }

  @AfterClass def down(): Unit = spark.stop()
}

class SqlSourcesTest {
  import SqlSourcesTest._

  /**
   * Turns a cell holding an AnyTimeSeries into (tick, value) pairs in the order collect returns
   * them.
   */
  private def values(ts: Any): Seq[(Long, Any)] =
    ts.asInstanceOf[AnyTimeSeries].collect().asScala.map(o => (o.getTimeTick, o.getValue)).toSeq

  /**
   * Writes the lines to a new temporary file and returns its path for the readers below.
   */
  private def csv(lines: String*): String = {
    val f = Files.createTempFile("series", ".csv")
    Files.write(f, lines.asJava)
    f.toString
  }

  /** a py4j gateway calls the static method of that name */
  private def call(className: String, method: String, args: AnyRef*): AnyRef =
    // Takes the first public method with the given name and argument count and invokes it with a
    // null receiver, so only static methods can be called this way.
    Class.forName(className).getMethods.find(m => m.getName == method && m.getParameterCount == args.size).get.invoke(null, args: _*)

  @Test def dataSourceReadsKeyedAndSingleSeriesAndNeedsItsOptions(): Unit = {
    // The two p1 rows are out of time order in the file.
    val path = csv("id,time,reading", "p1,1546300860000,2.5", "p2,1546300800000,7.0", "p1,1546300800000,1.5")
    val keyed = spark.read.format("time_series").option("timestamp", "time").option("value", "reading")
      .option("key", "id").option("header", "true").option("inferSchema", "true").load(path)
    assertEquals(Seq("id", "time_series"), keyed.columns.toSeq)
    val byKey = keyed.collect().map(r => r.getString(0) -> values(r.get(1))).toMap
    // p1's series comes back sorted by tick, with 1546300800000 before 1546300860000.
    assertEquals(Seq(1546300800000L -> 1.5, 1546300860000L -> 2.5), byKey("p1"))

    // The same source can be named by its class; with a name option and no key it yields one
    // column, all, holding every row as a single series.
    val single = spark.read.format(classOf[datasources.TimeSeriesDataSourceV1].getName).option("timestamp", "time")
      .option("value", "reading").option("name", "all").option("header", "true").option("inferSchema", "true")
      .option("granularity", "PT1M").option("start_time", "2019-01-01T00:00:00Z").load(path)
    val all = single.select("all").head().getAs[AnyTimeSeries](0)
    assertEquals(3, values(all).size)
    // The granularity and start_time options become the series' TRS.
    assertEquals(TRS.of(java.time.Duration.ofMinutes(1), java.time.ZonedDateTime.parse("2019-01-01T00:00:00Z")), all.getTRS)

    // Without a value option the load throws a TSException.
    val missing = scala.util.Try(spark.read.format("time_series").option("timestamp", "time").load(path))
    assertTrue(missing.failed.get.isInstanceOf[TSException])
  }

  @Test def dataFramesBecomeOneSeriesPerKey(): Unit = {
    val session = spark
    import session.implicits._
    // Key a's rows are out of tick order.
    val df = Seq(("a", 3L, 30, "z"), ("a", 1L, 10, "x"), ("b", 2L, 20, "y")).toDF("k", "t", "n", "s")
    val numbers = TimeSeriesDataFrame.create(df, "k", "t", "n")
    // The result column is the value column's name with _time_series appended.
    assertEquals(Seq("k", "n_time_series"), numbers.columns.toSeq)
    val a = numbers.collect().find(_.getString(0) == "a").get.getAs[AnyTimeSeries](1)
    // The integer column n becomes a Double series, so 10 reads as 10.0.
    assertEquals(TSType.Double, a.anyType)
    assertEquals(Seq(1L -> 10.0, 3L -> 30.0), values(a))
    val strings = TSDataFrameFunctions[String, String](df).toTimeSeriesDataFrame("k", "t", "s").collect().map(r => r.getString(0) -> values(r.get(1))).toMap
    assertEquals(Seq(2L -> "y"), strings("b"))
    // A column of string sequences yields a StringArray series.
    val arrays = TSDataFrameFunctions[String, Any](Seq(("a", 1L, Seq("x", "y"))).toDF("k", "t", "sa")).toTimeSeriesDataFrame("k", "t", "sa")
    assertEquals(TSType.StringArray, arrays.head().getAs[AnyTimeSeries](1).anyType)
  }

  /**
   * Wraps local (key, tick, value) tuples into a JavaTimeSeriesRDD keyed by the first field, over
   * 2 partitions.
   */
  private def javaRDD[V](rows: Seq[(String, Long, V)])(implicit ct: scala.reflect.ClassTag[V]): JavaTimeSeriesRDD[String, V] = {
    val sc = spark.sparkContext
    new JavaTimeSeriesRDD[String, V](TimeSeriesRDD.fromObservations(sc.parallelize(rows.map(r =>
      (r._1, new com.ibm.research.time_series.core.observation.Observation[V](r._2, r._3))), 2)))
  }

  @Test def py4jConnectorsSegmentReduceAndSerializeSeries(): Unit = {
    val connector = "com.ibm.research.time_series.spark_timeseries_core.short_timeseries.PythonConnector"
    val ts = javaRDD(Seq(("a", 0L, 1.0), ("a", 1L, 2.0), ("a", 2L, 3.0), ("a", 3L, 4.0), ("b", 0L, 5.0)))
    // Key a's ticks 0 to 3 come back as two segments of two, values (1, 2) and (3, 4).
    val segments = call(connector, "segmentSeriesByTime", ts, Int.box(2), Long.box(2L), Boolean.box(false))
      .asInstanceOf[JavaTimeSeriesRDD[String, Segment[Double]]].collectAsMap().asScala
    assertEquals(Seq(Seq(1.0, 2.0), Seq(3.0, 4.0)),
      segments("a").asScala.map(_.getValue.observations.asScala.map(_.getValue).toSeq).toSeq)
    // Each result is a two-element list of key and reduced value: 1 + 2 + 3 + 4 = 10 for a, and 5
    // for b.
    val sums = call(connector, "reduceSeries", ts, MathReducers.sum().asInstanceOf[UnaryReducer[Double, Double]])
      .asInstanceOf[org.apache.spark.api.java.JavaRDD[java.util.List[Any]]].collect().asScala.map(l => l.get(0) -> l.get(1)).toMap
    assertEquals(Map("a" -> 10.0, "b" -> 5.0), sums)

    // Both converters are loaded by name and built with their no-argument constructors.
    val toBytes = Class.forName("com.ibm.research.time_series.spark_timeseries_core.short_timeseries.KeyAndSeriesToBytes").newInstance()
      .asInstanceOf[org.apache.spark.api.java.function.Function[(Any, ObservationCollection[Any]), Array[Byte]]]
    val fromBytes = Class.forName("com.ibm.research.time_series.spark_timeseries_core.short_timeseries.BytesToKeyAndSeries").newInstance()
      .asInstanceOf[org.apache.spark.api.java.function.PairFunction[Array[Byte], Any, ObservationCollection[Any]]]
    val pair = ("a", segments("a").asInstanceOf[ObservationCollection[Any]])
    // A round trip through bytes keeps the key and both segments.
    val back = fromBytes.call(toBytes.call(pair))
    assertEquals("a", back._1)
    assertEquals(2, back._2.size)
  }

  @Test def py4jMiningConnectorsTurnValuesIntoItemSets(): Unit = {
    // Wraps a one-entry map from e to the given string.
    def record(v: String) = new PythonRecord(Map[String, AnyRef]("e" -> v).asJava)
    val left = javaRDD[AnyRef](Seq(("l1", 0L, "a"), ("l1", 1L, "b"), ("l2", 0L, "a"), ("l2", 1L, "b"), ("l2", 2L, "c")))
    val right = javaRDD[AnyRef](Seq(("r1", 0L, "b"), ("r1", 1L, "a"), ("r2", 0L, "c"), ("r2", 1L, "a")))
    // {a} then {b} occurs in order in both left series but in neither right one, where b precedes
    // a or c precedes a.
    val dsm = call("com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.discriminatory_mining.PythonConnectorDSMMining",
      "train", left, right, Double.box(0.9), Int.box(2), SequenceMatchers.exact[String](), "run 1", Boolean.box(true))
      .asInstanceOf[DiscriminatorySubSequenceModel[String]]
    assertEquals("run 1", dsm.metadata)
    assertTrue(dsm.discriminatorySubSequences.asScala.exists(_.sequence.toString.contains("{a},{b}")))

    // Mixed values: records become {e=x}, and Java lists become item sets such as {y, z}.
    val records = javaRDD[AnyRef](Seq(("s1", 0L, record("x")), ("s1", 1L, java.util.Arrays.asList("y", "z")),
      ("s2", 0L, record("x")), ("s2", 1L, java.util.Arrays.asList("y", "z"))))
    val fsm = call("com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.subsequence_mining.PythonConnectorFSMMining",
      "train", records, Double.box(0.9), Int.box(3), SequenceMatchers.exact[String]())
      .asInstanceOf[FrequentSubSequenceModel[String]]
    // Either order of y and z is accepted, since the item set's printed order is not fixed.
    assertTrue(fsm.frequentSubSequences.asScala.map(_.sequence.toString).exists(s => s.contains("{e=x},{y,z}") || s.contains("{e=x},{z,y}")))
  }
}
