/*
 * Tests LongTimeSeriesRDD on one series of 600 points 10 s apart whose values cycle 0..29, split
 * by TimePartitioner into one partition per hour. Windowing, resampling and joins are checked
 * across partition edges, where a window or an interpolated tick needs points from a neighbouring
 * partition. shifted moves every tick 7099 ms later and uses the index as value, so averages and
 * interpolated values can be worked out by hand. spark must exist before series is called.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.transform.BinaryTransform
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.{TimeFactor, TimePartitioner}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing.WindowExtractor
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import org.apache.spark.SparkContext
import org.apache.spark.sql.SparkSession
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

/** One series over two UTC hours, a value every 10 s: 18:10:00 .. 19:49:50 on 2015-06-12 */
object LongTimeSeriesRDDTest {
  var spark: SparkSession = _
  def sc: SparkContext = spark.sparkContext
  val start = 1434132600000L
  /**
   * Values i % 30 make every 30-point run end in 29, which the anchor test relies on.
   */
  val data: Seq[(Long, Double)] = (0 until 600).map(i => (start + i * 10000L, (i % 30).toDouble))

  @BeforeClass def up(): Unit = spark = SparkSession.builder().master("local[2]").appName("long series").getOrCreate()

  @AfterClass def down(): Unit = spark.stop()

  /** The same ticks 7.099 s later, valued by their index, so windows and resampled ticks fall between them */
  val shifted: Seq[(Long, Double)] = data.indices.map(i => (data(i)._1 + 7099L, i.toDouble))

  def series(points: Seq[(Long, Double)] = data): LongTimeSeriesRDD[Double] =
    // The three input slices are regrouped by hour, as the partition count below shows.
    LongTimeSeriesRDD.rdd(TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND), sc.parallelize(points, 3))
}

class LongTimeSeriesRDDTest {
  import LongTimeSeriesRDDTest._

  private def values[T](oc: ObservationCollection[T]): Seq[(Long, T)] = oc.asScala.map(o => (o.getTimeTick, o.getValue)).toSeq

  @Test def partitionsByHourFromTheDataBounds(): Unit = {
    val ts = series()
    assertEquals(start, ts.getStart)
    assertEquals(data.last._1, ts.getEnd)
    // 18:00 and 19:00
    assertEquals(2, ts.rdd.getNumPartitions)
    assertTrue(ts.rdd.partitioner.get.isInstanceOf[TimePartitioner])
    assertEquals(data, values(ts.collect))
    // From 3000000 to 3600000 ms after start in 10 s steps is 60 intervals, so 61 points with both
    // ends included.
    val sliced = ts.slice(start + 3000000L, start + 3600000L, preservePartitions = false)
    assertEquals(start + 3000000L, sliced.getStart)
    assertEquals(61, sliced.collect.size)
  }

  @Test def averagesTimeWindowsOnTheStepGridAcrossPartitions(): Unit = {
    // 10-minute windows every 5 minutes from 18:10:00; the one from 18:55:00 reaches into the 19:00
    // partition. Window k holds the indices 30k .. 30k + 59 (the last one 570 .. 599).
    val averages = values(series(shifted).segmentByTime(600000L, 300000L).transform(MathReducers.average()).collect)
    // A window's indices are consecutive, so its average is (first + last) / 2 = (30k + 30k +
    // min(59, 599 − 30k)) / 2; window ticks sit on start, not on the first shifted tick.
    assertEquals((0 until 20).map(k => (start + k * 300000L, (60 * k + math.min(59, 599 - 30 * k)) / 2.0)), averages)
  }

  @Test def resamplesOnThePeriodGridAcrossPartitions(): Unit = {
    val resampled = values(series(shifted).resample(60000L, 1, 1, Interpolators.linear(-1.0, 1, 1)).collect)
    // every minute from 18:11:00 to 19:49:00, 19:00:00 (m = 50) between the two partitions; index
    // i lies at start + 7099 + 10000 i
    assertEquals((1 to 99).map(m => start + m * 60000L), resampled.map(_._1))
    // Minute m falls at index 6m − 0.7099, which is the linear value there; m = 0 lies before the
    // first shifted point and m = 100 after the last, so only minutes 1 to 99 appear, with k = m −
    // 1.
    resampled.zipWithIndex.foreach { case ((_, v), k) => assertEquals(6.0 * (k + 1) - 0.7099, v, 1e-9) }
  }

  @Test def leftJoinsTimeWindowAveragesOnTheirGrids(): Unit = {
    // 40-minute windows every 30 minutes (the one from 18:30 crosses 19:00) against 15-minute ones
    val left = series(shifted).segmentByTime(2400000L, 1800000L).transform(MathReducers.average())
    val right = series(shifted).segmentByTime(900000L, 900000L).transform(MathReducers.average())
    val joined = values(left.leftJoin(right)((x: Double, y: Option[Double]) => (x, y))(1, 1, Interpolators.linear(-1.0, 1, 1)).collect)
    val halfHours = Seq(start - 600000L, start + 1200000L, start + 3000000L, start + 4800000L)
    // indices 0..179 | 0..29, 120..359 | 120..209, 300..539 | 300..389, 480..599 | 480..569
    assertEquals(halfHours.zip(Seq((89.5, Some(14.5)), (239.5, Some(164.5)), (419.5, Some(344.5)), (539.5, Some(524.5)))), joined)
  }

  @Test def combinesTwoSeriesByBinaryTransform(): Unit = {
    val addBoth = new BinaryTransform[Double, Double, Double] {
      override def evaluate(t1: Long, t2: Long, inclusive: Boolean): ObservationCollection[Double] =
        timeSeriesLeft.asScala.transform(timeSeriesRight.asScala, JoinTransformers.innerJoin(TSFunctionUtils.bMapFunction((x: Double, y: Double) => x + y))).ts.getValues(t1, t2, inclusive)
    }
    val ts = series()
    // Joining the series with its map(_ + 1) and adding the two gives x + (x + 1) = 2x + 1 at
    // every tick.
    val summed = values(ts.transform[Double, Double](ts.map(_ + 1))(addBoth).collect)
    assertEquals(data.map(d => (d._1, 2 * d._2 + 1)), summed)
  }

  @Test def leftJoinInterpolatesTheRightSide(): Unit = {
    val ts = series()
    // Odd values drop out, leaving a gap at every odd index for the interpolator to fill.
    val coarse = ts.filter(_ % 2 == 0)
    val joined = values(ts.leftJoin(coarse)((x: Double, y: Option[Double]) => (x, y))(1, 1, Interpolators.linear(-1.0, 1, 1)).collect)
    // The left join keeps all 600 left ticks.
    assertEquals(600, joined.size)
    // 1 lies between 0 and 2
    assertEquals((1.0, Some(1.0)), joined(1)._2)
  }

  @Test def segmentsAroundAnchorsPastAnEmptyPartition(): Unit = {
    // nothing at 19:00, so that hour's partition is empty
    val points = Seq(0L, 60000L, 7200000L, 7260000L).map(t => (start + t, t.toDouble))
    // The anchor at 60000 reaches 120000 ms both ways, covering the points at 0 and 60000 (sum
    // 60000), but not the two points two hours later.
    val anchored = series(points).segmentByAnchor(_ == 60000.0)(120000L, 120000L)
    assertEquals(Seq((start + 60000L, 60000.0)), values(anchored.transform(MathReducers.sum).collect))
  }

  @Test def segmentsAroundAnchorsAndReducesThem(): Unit = {
    // values 29 close each 5-minute run; their segments reach 20 s back and forth
    val anchored = series().segmentByAnchor(_ == 29.0)(20000L, 20000L)
    val sums = values(anchored.transform(MathReducers.sum).collect)
    // 600 points in runs of 30 give 20 anchors.
    assertEquals(20, sums.size)
    // 27 + 28 + 29 + 0 + 1
    assertEquals((start + 290000L, 85.0), sums.head)
  }

  @Test def historyWindowsFillFromEarlierPartitions(): Unit = {
    // the 19:00 partition holds one value; its 3-record history takes the last two of 18:00
    val points = Seq(0L, 60000L, 120000L, 3600000L, 7200000L, 7260000L).map(t => (start + t, t.toDouble))
    // Index 1 selects the second hour's partition; the points two hours after start form a third
    // one.
    assertEquals(points.slice(1, 4), WindowExtractor.historyRecordWindows(series(points), 3)(1).toSeq)
  }
}
