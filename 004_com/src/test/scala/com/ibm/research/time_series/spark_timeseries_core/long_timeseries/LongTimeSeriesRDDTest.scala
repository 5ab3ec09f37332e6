package com.ibm.research.time_series.spark_timeseries_core.long_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.transform.BinaryTransform
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.{TimeFactor, TimePartitioner}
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
  val data: Seq[(Long, Double)] = (0 until 600).map(i => (start + i * 10000L, (i % 30).toDouble))

  @BeforeClass def up(): Unit = spark = SparkSession.builder().master("local[2]").appName("long series").getOrCreate()

  @AfterClass def down(): Unit = spark.stop()

  def series(): LongTimeSeriesRDD[Double] =
    LongTimeSeriesRDD.rdd(TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND), sc.parallelize(data, 3))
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
    val sliced = ts.slice(start + 3000000L, start + 3600000L, preservePartitions = false)
    assertEquals(start + 3000000L, sliced.getStart)
    assertEquals(61, sliced.collect.size)
  }

  @Test def averagesTimeWindows(): Unit = {
    val averages = values(series().segmentByTime(300000L, 300000L).transform(MathReducers.average()).collect)
    // every 5-minute window of the first hour holds 30 values 0..29
    assertEquals(start, averages.head._1)
    assertEquals(14.5, averages.head._2, 1e-9)
    assertTrue(averages.forall(a => math.abs(a._2 - 14.5) < 1e-9 || a._1 >= start + 3000000L))
  }

  @Test def resamplesAcrossPartitions(): Unit = {
    val resampled = values(series().resample(5000L, 1, 1, Interpolators.linear(0.0, 1, 1)).collect)
    assertEquals(1199, resampled.size)
    // halfway between 0 and 1
    assertEquals((start + 5000L, 0.5), resampled(1))
    // halfway between the last value of the first partition (18:59:50, 29) and the first of the second (19:00:00, 0)
    assertEquals(14.5, resampled.find(_._1 == 1434135595000L).get._2, 1e-9)
  }

  @Test def combinesTwoSeriesByBinaryTransform(): Unit = {
    val addBoth = new BinaryTransform[Double, Double, Double] {
      override def evaluate(t1: Long, t2: Long, inclusive: Boolean): ObservationCollection[Double] =
        timeSeriesLeft.asScala.transform(timeSeriesRight.asScala, JoinTransformers.innerJoin(TSFunctionUtils.bMapFunction((x: Double, y: Double) => x + y))).ts.getValues(t1, t2, inclusive)
    }
    val ts = series()
    val summed = values(ts.transform[Double, Double](ts.map(_ + 1))(addBoth).collect)
    assertEquals(data.map(d => (d._1, 2 * d._2 + 1)), summed)
  }

  @Test def leftJoinInterpolatesTheRightSide(): Unit = {
    val ts = series()
    val coarse = ts.filter(_ % 2 == 0)
    val joined = values(ts.leftJoin(coarse)((x: Double, y: Option[Double]) => (x, y))(1, 1, Interpolators.linear(-1.0, 1, 1)).collect)
    assertEquals(600, joined.size)
    // 1 lies between 0 and 2
    assertEquals((1.0, Some(1.0)), joined(1)._2)
  }

  @Test def segmentsAroundAnchorsAndReducesThem(): Unit = {
    // values 29 close each 5-minute run; their segments reach 20 s back and forth
    val anchored = series().segmentByAnchor(_ == 29.0)(20000L, 20000L)
    val sums = values(anchored.transform(MathReducers.sum).collect)
    assertEquals(20, sums.size)
    // 27 + 28 + 29 + 0 + 1
    assertEquals((start + 290000L, 85.0), sums.head)
  }
}
