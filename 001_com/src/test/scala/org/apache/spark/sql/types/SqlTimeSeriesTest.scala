/*
 * Runs the registered time-series SQL functions end to end on a temporary view pts. The areas
 * covered are construction aggregates, generators, TS_MAP expressions, segmenting, filling, joins,
 * vectors, change points, matchers and forecasting models, plus type errors. The companion object
 * builds the session, registers the functions and creates the view once, and every test reads that
 * view. The registration test unregisters and then re-registers in a finally block, so tests that
 * run after it still find the functions.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.utils.{Segment, TRS}
import com.ibm.research.time_series.spark_timeseries_sql.types.{AnyTimeSeries, TSType}
import org.apache.spark.sql.{AnalysisException, DataFrame, SparkSession}
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

object SqlTimeSeriesTest {
  var spark: SparkSession = _

  /**
   * Rows are inserted out of tick order so aggregates must sort them; v is NaN at key a's tick 3
   * for the fill tests, and each row's da and sa values follow its v and s.
   */
  @BeforeClass def up(): Unit = {
    val session = SparkSession.builder().master("local[2]").appName("sql time series").getOrCreate()
    spark = session
    SqlTimeSeries.register(spark)
    import session.implicits._
    // key a: ticks 1..8, key b: ticks 2, 4 with a duplicate at 4
    Seq(("a", 5L, 3.0, "c", Seq(3.0, 30.0), Seq("c", "C")), ("a", 1L, 1.0, "a", Seq(1.0, 10.0), Seq("a", "A")),
      ("a", 2L, 2.0, "b", Seq(2.0, 20.0), Seq("b", "B")), ("a", 3L, Double.NaN, "a", Seq(0.0, 0.0), Seq("x", "X")),
      ("a", 4L, 2.0, "b", Seq(2.0, 20.0), Seq("b", "B")), ("a", 6L, 9.0, "c", Seq(9.0, 90.0), Seq("c", "C")),
      ("a", 7L, 1.0, "a", Seq(1.0, 10.0), Seq("a", "A")), ("a", 8L, 1.0, "a", Seq(1.0, 10.0), Seq("a", "A")),
      ("b", 2L, 4.0, "x", Seq(4.0), Seq("x")), ("b", 4L, 6.0, "y", Seq(6.0), Seq("y")), ("b", 4L, 8.0, "z", Seq(8.0), Seq("z")))
      .toDF("k", "t", "v", "s", "da", "sa").createOrReplaceTempView("pts")
  }

  @AfterClass def down(): Unit = spark.stop()
}

class SqlTimeSeriesTest {
  import SqlTimeSeriesTest._

  /** the one series the query's first column holds */
  private def series(sql: String): AnyTimeSeries = spark.sql(sql).head().getAs[AnyTimeSeries](0)

  /**
   * Pairs come back in series order, which is tick order.
   */
  private def values(ts: AnyTimeSeries): Seq[(Long, Any)] = ts.collect().asScala.map(o => (o.getTimeTick, o.getValue)).toSeq

  private def rows(df: DataFrame): Seq[Seq[Any]] = df.collect().map(_.toSeq).toSeq

  /**
   * A subquery giving key a's Double series as column ts, used as a FROM source.
   */
  private val a = "(SELECT TIME_SERIES(t, v) AS ts FROM pts WHERE k = 'a')"

  @Test def registerMakesTheFunctionsCallableAndUnregisterDropsThemAll(): Unit = {
    val names = Seq("TS_TIMESTAMP", "TS_CHANGEPOINT_EQ", "TS_COMBINER_AVG", "TS_EXP_MATCH_CASE", "TS_FORECAST_VAR",
      "TS_INTERPOLATOR_SPLINE", "TS_MATCHER_SUBSET_MS", "TS_MATCH", "TIME_SERIES_SA_WITH_TRS", "TS_TRS_DEFAULT",
      "TS_EXPLODE", "TS_INNER_ALIGN", "TS_FLATTEN", "TS_MAP", "TS_VECTOR5", "TS_AVG", "TS_SEG_AVG")
    assertTrue(names.forall(n => spark.catalog.functionExists(n)))
    // Re-registration sits in the finally block so the later tests keep their functions even if an
    // assertion here fails.
    SqlTimeSeries.unregister(spark)
    try {
      // After unregister, no temporary function name starts with ts_ or time_series.
      assertTrue(spark.catalog.listFunctions().collect().filter(_.isTemporary).map(_.name.toLowerCase)
        .forall(n => !n.startsWith("ts_") && !n.startsWith("time_series")))
      assertTrue(scala.util.Try(spark.sql(s"SELECT TS_AVG(ts) FROM $a").collect()).failed.get.isInstanceOf[AnalysisException])
    } finally SqlTimeSeries.register(spark)
    // Key b's values 4, 6 and 8 average 6.0, showing the functions work again after
    // re-registration.
    assertEquals(6.0, spark.sql("SELECT TS_AVG(TIME_SERIES(t, v)) FROM pts WHERE k = 'b'").head().getDouble(0), 1e-9)
  }

  @Test def aggregatesOrderRowsByTickAndKeepTheirTimeReference(): Unit = {
    // Values come back sorted by tick despite the insertion order.
    assertEquals(Seq(1L -> "a", 2L -> "b", 3L -> "a", 4L -> "b", 5L -> "c", 6L -> "c", 7L -> "a", 8L -> "a"),
      values(series("SELECT TIME_SERIES_S(t, s) FROM pts WHERE k = 'a'")))
    // Index 2 is tick 3, where the NaN is kept as is.
    assertTrue(values(series(s"SELECT ts FROM $a"))(2)._2.asInstanceOf[Double].isNaN)
    val da = series("SELECT TIME_SERIES_DA(t, da) FROM pts WHERE k = 'a'")
    assertEquals(TSType.DoubleArray, da.anyType)
    // Index 1 is tick 2, whose array is [2.0, 20.0].
    assertEquals(Seq(2.0, 20.0), values(da)(1)._2.asInstanceOf[Array[Double]].toSeq)
    val withTrs = series("SELECT TIME_SERIES_WITH_TRS(t, v, TS_TRS('PT1M', '2020-01-01T00:00:00')) FROM pts WHERE k = 'b'")
    // The zoneless start time reads back as UTC.
    assertEquals(TRS.of(java.time.Duration.ofMinutes(1), java.time.ZonedDateTime.parse("2020-01-01T00:00:00Z[UTC]")), withTrs.getTRS)
    // Midnight UTC on 2020-01-01 is 1577836800000 epoch milliseconds.
    assertEquals(1577836800000L, spark.sql("SELECT TS_TIMESTAMP('2020-01-01')").head().getLong(0))
  }

  @Test def generatorsExplodeDescribeFlattenAndAlign(): Unit = {
    // One row per observation; the duplicate tick 4 gives two rows.
    assertEquals(Seq(Seq(2L, 4.0), Seq(4L, 6.0), Seq(4L, 8.0)),
      rows(spark.sql("SELECT TS_EXPLODE(x) AS (tt, vv) FROM (SELECT TIME_SERIES(t, v) AS x FROM pts WHERE k = 'b')")))
    assertEquals(Seq(Seq(2L, "x"), Seq(4L, "y"), Seq(4L, "z")),
      rows(spark.sql("SELECT TS_S_EXPLODE(x) AS (tt, vv) FROM (SELECT TIME_SERIES_S(t, s) AS x FROM pts WHERE k = 'b')")))
    assertEquals(Seq(Seq(2L, Seq(4.0)), Seq(4L, Seq(6.0)), Seq(4L, Seq(8.0))),
      rows(spark.sql("SELECT TS_DA_EXPLODE(x) AS (tt, vv) FROM (SELECT TIME_SERIES_DA(t, da) AS x FROM pts WHERE k = 'b')")))
    assertEquals(Seq(Seq(2L, Seq("x")), Seq(4L, Seq("y")), Seq(4L, Seq("z"))),
      rows(spark.sql("SELECT TS_SA_EXPLODE(x) AS (tt, vv) FROM (SELECT TIME_SERIES_SA(t, sa) AS x FROM pts WHERE k = 'b')")))
    // A segmented series is not Double, so TS_EXPLODE fails with this message.
    assertTrue(scala.util.Try(spark.sql("SELECT TS_EXPLODE(TS_SEGMENT_BY_TIME(x, 2, 2)) FROM (SELECT TIME_SERIES(t, v) AS x FROM pts)").collect())
      .failed.get.getMessage.contains("TS_EXPLODE can only work on Double TimeSeries"))

    // count, first, last, mean, min and max of 4, 6, 8 at ticks 2, 4, 4
    val d = spark.sql("SELECT TS_DESCRIBE(x) FROM (SELECT TIME_SERIES(t, v) AS x FROM pts WHERE k = 'b')").head()
    assertEquals(Seq(0L, 2L, 1.0), Seq(d.get(0), d.get(1), d.get(2)))
    // Columns 6 to 11 read tick 2 with 4.0, tick 4 with 8.0, then 3 and 6.0.
    assertEquals(Seq(2L, 4.0, 4L, 8.0, 3L, 6.0), Seq(d.get(6), d.get(7), d.get(8), d.get(9), d.get(10), d.get(11)))
    assertEquals(Seq(4.0, 8.0, 6.0), Seq(d.get(13), d.get(14), d.get(16)))
    // a String series fills the same columns; its values and numeric statistics stay null
    val ds = spark.sql("SELECT TS_DESCRIBE(x) FROM (SELECT TIME_SERIES_S(t, s) AS x FROM pts WHERE k = 'b')").head()
    // The tick and count columns match the Double case, while columns 7 and 11 stay null.
    assertEquals(Seq(0L, 2L, 3L, 2L, null, 4L, 3L, null), Seq(ds.get(0), ds.get(1), ds.get(4), ds.get(6), ds.get(7), ds.get(8), ds.get(10), ds.get(11)))

    // windows of 3 ticks from tick 1: [1,3], [4,6], [7,8]
    val flat = spark.sql(s"SELECT TS_FLATTEN(TS_SEGMENT_BY_TIME(ts, 3, 3)) AS (first, i, seg) FROM $a").collect()
      .map(r => (r.getLong(0), r.getInt(1), values(r.getAs[AnyTimeSeries](2)).map(_._1))).sortBy(_._1).toSeq
    // Every segment has index 0, and rows are sorted by first tick because their order is not
    // fixed.
    assertEquals(Seq((1L, 0, Seq(1L, 2L, 3L)), (4L, 0, Seq(4L, 5L, 6L)), (7L, 0, Seq(7L, 8L))), flat)

    // Key b limited to tick 2: one observation with value 4.0.
    val b = "(SELECT TIME_SERIES(t, v) AS tb FROM pts WHERE k = 'b' AND t = 2)"
    // Left align keeps all 8 of a's ticks; b is filled by the nearest interpolator, so its first
    // value is its only point, 4.0.
    val left = spark.sql(s"SELECT TS_LEFT_ALIGN(ts, tb, TS_INTERPOLATOR_NEAREST(0.0)) FROM $a CROSS JOIN $b").head()
    assertEquals(8, values(left.getAs[AnyTimeSeries](1)).size)
    assertEquals(4.0, values(left.getAs[AnyTimeSeries](1)).head._2)
    // Inner align keeps only the shared tick 2: a gives 2.0 and b gives 4.0.
    val inner = spark.sql(s"SELECT TS_INNER_ALIGN(ts, tb) FROM $a CROSS JOIN $b").head()
    assertEquals(Seq(2L -> 2.0), values(inner.getAs[AnyTimeSeries](0)))
    assertEquals(Seq(2L -> 4.0), values(inner.getAs[AnyTimeSeries](1)))
    // Aligning a series with itself returns its single point unchanged.
    val full = spark.sql(s"SELECT TS_FULL_ALIGN(tb, tb, TS_INTERPOLATOR_FILL(1.0)) FROM $b").head()
    assertEquals(Seq(2L -> 4.0), values(full.getAs[AnyTimeSeries](0)))
  }

  @Test def mapTakesItsTypeFromTheExpression(): Unit = {
    // Only ticks 5 (3.0) and 6 (9.0) exceed 2.0; the NaN at tick 3 does not.
    val gt = series(s"SELECT TS_MAP(ts, TS_EXP_GT(TS_EXP_ID(), 2.0)) FROM $a")
    assertEquals(TSType.Boolean, gt.anyType)
    assertEquals(Seq(5L, 6L), values(gt).filter(_._2 == true).map(_._1))
    // String branches give a String series; the first value, 1.0, is below 2.0, so it is low.
    val labels = series(s"SELECT TS_MAP(ts, TS_EXP_IF_THEN_ELSE(TS_EXP_LT(TS_EXP_ID(), 2.0), 'low', 'high')) FROM $a")
    assertEquals(TSType.String, labels.anyType)
    assertEquals("low", values(labels).head._2)
    // Joining ts with itself gives pairs; index 1 plus 10 at tick 1 is 1.0 + 10 = 11.0.
    val plus = series(s"SELECT TS_MAP(TS_INNER_JOIN(ts, ts), TS_EXP_ADD(TS_EXP_ID_INDEX(1), 10)) FROM $a")
    assertEquals(11.0, values(plus).head._2)
  }

  @Test def segmentingFillingCombiningAndVectors(): Unit = {
    // The duplicates at tick 4 average to (6 + 8) / 2 = 7.
    assertEquals(Seq(2L -> 4.0, 4L -> 7.0), values(series(
      "SELECT TS_COMBINE_DUPLICATE_TIMESTAMPS(TIME_SERIES(t, v), TS_COMBINER_AVG()) FROM pts WHERE k = 'b'")))
    // the NaN at tick 3 lies between 2.0 and 2.0
    assertEquals(2.0, values(series(s"SELECT TS_FILLNA(ts, TS_INTERPOLATOR_LINEAR(0.0, 1, 1)) FROM $a"))(2)._2.asInstanceOf[Double], 1e-9)
    // Previous-value fill sets tick 3 to 2.0; windows of 2 from tick 1 average to 1.5, 2.0, 6.0
    // and 1.0, each keyed by its first tick.
    assertEquals(Seq(1L -> 1.5, 3L -> 2.0, 5L -> 6.0, 7L -> 1.0), values(series(
      s"SELECT TS_SEG_AVG(TS_SEGMENT_BY_TIME(TS_FILLNA(ts, TS_INTERPOLATOR_PREV(0.0)), 2, 2)) FROM $a")))
    // b with v < 8 has 4.0 at tick 2 and 6.0 at tick 4; on a's ticks 1 to 4 with missing values
    // filled by 0 this gives 0, 4, 0, 6.
    assertEquals(Seq(0.0, 4.0, 0.0, 6.0), values(series(
      s"SELECT TS_TAKE_INDEX(TS_LEFT_JOIN(ts, tb, TS_INTERPOLATOR_FILL(0.0)), 1) FROM $a CROSS JOIN " +
        "(SELECT TIME_SERIES(t, v) AS tb FROM pts WHERE k = 'b' AND v < 8)")).map(_._2).take(4))
    // Index 5 is tick 6, value 9.0; the z-score with 1.0 and 2.0 gives (9 - 1) / 2 = 4.0.
    val vector = values(series(s"SELECT TS_VECTOR5(ts, ts, ts, ts, TS_ZSCORE(ts, 1.0, 2.0)) FROM $a"))
    assertEquals(Seq(9.0, 9.0, 9.0, 9.0, 4.0), vector(5)._2.asInstanceOf[Array[Double]].toSeq)
    // the anchor is index 4 above 3.5: tick 6 only; segment [4, 6]
    val anchored = series(s"SELECT TS_SEGMENT_BY_ANCHOR(TS_VECTOR5(ts, ts, ts, ts, TS_ZSCORE(ts, 1.0, 2.0)), " +
      s"TS_ANCHOR_INDEX(TS_ANCHOR_GT(3.5), 4), 2, 0) FROM $a")
    assertEquals(TSType.SegmentDoubleArray, anchored.anyType)
    val segment = values(anchored).map(_._2.asInstanceOf[Segment[Array[Double]]])
    // Index 4 at tick 6 is 4.0, while every other tick's z-score is at most (3 - 1) / 2 = 1.0.
    assertEquals(Seq((4L, 6L)), segment.map(s => (s.start, s.end)))
    // Next-value fill makes the values 1, 2, 2, 2, 3, 9, 1, 1; they rise or hold through tick 6
    // and first drop at tick 7, where the second segment starts.
    assertEquals(Seq(Seq(1L, 2L, 3L, 4L, 5L, 6L), Seq(7L, 8L)), values(series(
      s"SELECT TS_CHANGEPOINT(TS_FILLNA(ts, TS_INTERPOLATOR_NEXT(0.0)), TS_CHANGEPOINT_GT()) FROM $a"))
      .map(_._2.asInstanceOf[Segment[Double]].observations.asScala.map(_.getTimeTick).toSeq))
    // only "b" lies in the next value "xb"
    assertEquals(Seq(Seq(1L, 2L), Seq(3L, 4L)), values(series("SELECT TS_CHANGEPOINT(TIME_SERIES_S(t, s), " +
      "TS_CHANGEPOINT_CONTAINED_IN()) FROM VALUES (1L, 'ab'), (2L, 'b'), (3L, 'xb'), (4L, 'b') AS p(t, s)"))
      .map(_._2.asInstanceOf[Segment[String]].observations.asScala.map(_.getTimeTick).toSeq))
    // 5 minutes is 300000 milliseconds.
    assertEquals(300000L, spark.sql("SELECT TS_MINUTES(5)").head().getLong(0))
  }

  @Test def functionsRejectSeriesOfTheWrongType(): Unit = {
    // One subquery gives key a both as a String series ss and as a Double series ts.
    val s = "(SELECT TIME_SERIES_S(t, s) AS ss, TIME_SERIES(t, v) AS ts FROM pts WHERE k = 'a')"
    Seq("TS_AVG(ss)" -> "TS_AVG requires a Double TimeSeries", "TS_ZSCORE(ss, 0.0, 1.0)" -> "TS_ZSCORE requires a Double TimeSeries",
      "TS_SEG_AVG(ts)" -> "TS_SEG_AVG requires a Segment Double TimeSeries",
      "TS_TAKE_INDEX(ts, 0)" -> "TS_TAKE_INDEX requires a Double Array or String Array TimeSeries",
      "TS_INNER_JOIN(ss, ts)" -> "joins require 2 like TimeSeries", "TS_VECTOR5(ts, ts, ts, ts, ss)" -> "TS_VECTOR5 requires Double TimeSeries",
      "TS_SEGMENT_BY_TIME(TS_SEGMENT_BY_TIME(ts, 2, 2), 2, 2)" -> "segmenting requires")
      .foreach { case (call, message) =>
        // Collect triggers evaluation, so the failure may be wrapped by Spark.
        val failure = scala.util.Try(spark.sql(s"SELECT $call FROM $s").collect()).failed.get
        // Walks the cause chain to find a TSException whose message starts with the expected text;
        // the call string labels a failing assertion.
        assertTrue(call, Iterator.iterate(failure: Throwable)(_.getCause).takeWhile(_ != null).exists(e =>
          e.isInstanceOf[com.ibm.research.time_series.core.exceptions.TSException] && e.getMessage.startsWith(message)))
      }
  }

  @Test def matchersFindPatternsInStringSeries(): Unit = {
    val s = "(SELECT TIME_SERIES_S(t, s) AS ts FROM pts WHERE k = 'a')"
    // a, b and c are first found at ticks 1, 2 and 5.
    assertEquals(Seq(1L -> "a", 2L -> "b", 5L -> "c"),
      values(series(s"SELECT TS_MATCH(ts, TS_MATCHER_SUBSEQ_PS(1.0), array('a', 'b', 'c')) FROM $s")))
    // a and b lie back to back at ticks 1 and 2.
    assertEquals(Seq(1L -> "a", 2L -> "b"), values(series(s"SELECT TS_MATCH(ts, TS_MATCHER_SEQ(), array('a', 'b')) FROM $s")))
    // No match comes back as a SQL null rather than a series.
    assertTrue(spark.sql(s"SELECT TS_MATCH(ts, TS_MATCHER_SUBLIST(0.5), array('a', 'b')) FROM $s").head().isNullAt(0))
    // Items are found at their first ticks, a at 1 and b at 2, whatever order the array gives them
    // in; the 2-tick span is 0.25 of the 8 observations, above 0.2.
    assertEquals(Seq(1L -> "a", 2L -> "b"), values(series(s"SELECT TS_MATCH(ts, TS_MATCHER_SUBSET_MS(0.2), array('b', 'a')) FROM $s")))
  }

  @Test def forecastingFunctionsHandOnTrainableModels(): Unit = {
    // The query returns a model object, which is reset before training.
    val model = spark.sql("SELECT TS_FORECAST_LINEAR(2, 20)").head().getAs[ObservationForecastingModel[java.lang.Double]](0)
    model.resetModel()
    val b = new com.ibm.research.time_series.core.utils.TSBuilder[java.lang.Double]()
    (0 until 10).foreach(t => b.add(t.toLong, 3.0 * t))
    assertTrue(model.trainModel(b.result()))
    assertEquals(30.0, model.predict(1, 0.9).first().getValue.getValue, 0.5)
    val markov = spark.sql("SELECT TS_FORECAST_MARKOV(1)").head().getAs[ObservationForecastingModel[String]](0)
    val m = new com.ibm.research.time_series.core.utils.TSBuilder[String]()
    // The series alternates a and b and ends on a, so a first-order chain predicts b.
    Seq("a", "b", "a", "b", "a", "b", "a").zipWithIndex.foreach { case (v, t) => m.add(t.toLong, v) }
    markov.trainModel(m.result())
    assertEquals("b", markov.predict(1, 0.9).first().getValue.getValue)
  }
}
