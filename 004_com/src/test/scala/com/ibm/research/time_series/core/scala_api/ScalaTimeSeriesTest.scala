/*
 * Exercises the Scala time-series API on small in-memory series: constructors and tick order, the
 * align operations, segmenting and reducing, forecasting through a hand-written model, and keyed
 * series with statistics. The pairs helper turns a collected ObservationCollection into (tick,
 * value) tuples so that results compare as plain sequences.
 */
package com.ibm.research.time_series.core.scala_api

import java.time.{Duration, ZonedDateTime}

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries._
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.utils.{ObservationCollection, Prediction, TRS}
import org.junit.Assert._
import org.junit.Test

import scala.language.postfixOps

class ScalaTimeSeriesTest {

  private def pairs[T](oc: ObservationCollection[T]): Seq[(Long, T)] = oc.map(o => (o.timeTick, o.value)).toSeq

  @Test def constructorsGiveSortedTicksInTheirTimeReference(): Unit = {
    val trs = TRS.of(Duration.ofHours(1), ZonedDateTime.now())
    val ts = TimeSeries(Seq("a", "b"), Some(trs))
    assertEquals(Seq((0L, "a"), (1L, "b")), pairs(ts.collect()))
    assertEquals(trs, ts.getTRS)
    val unsorted = Observations(Seq(Observation(5L, "x"), Observation(1L, "y")), sorted = false)
    assertEquals(Seq((1L, "y"), (5L, "x")), pairs(unsorted))
    assertEquals(Seq((1L, "y"), (5L, "x")), pairs(Observations(Observation(5L, "x"), Observation(1L, "y"))))
    // Postfix units give milliseconds: 30 × 60000 = 1800000 and 24 × 3600000 = 86400000.
    assertEquals(1800000L, 30 minutes)
    assertEquals(86400000L, 24 hours)
  }

  @Test def alignsFillTheOtherSideWithOptions(): Unit = {
    val left = Observations(Observation(1L, 1.0), Observation(3L, 3.0)).toTimeSeries()
    val right = Observations(Observation(2L, 20.0), Observation(3L, 30.0)).toTimeSeries()
    // Fills a missing right value with the last value of its history h, or with 0.0 when there is
    // none.
    val prev = (h: ObservationCollection[Double], f: ObservationCollection[Double], t: Long) => if (h.isEmpty) 0.0 else h.last.getValue
    // Left ticks 1 and 3 are kept; at tick 1 the right side has no earlier value, so prev gives
    // 0.0, while tick 3 matches 30.0 exactly. Without a fill function, tick 1 becomes None.
    val (l, r) = left.leftAlign(right, Some(prev))
    assertEquals(Seq((1L, 1.0), (3L, 3.0)), pairs(l.collect()))
    assertEquals(Seq((1L, Some(0.0)), (3L, Some(30.0))), pairs(r.collect()))
    val (_, none) = left.leftAlign(right, None)
    assertEquals(Seq((1L, None), (3L, Some(30.0))), pairs(none.collect()))
    val (fl, fr) = left.fullAlign(right, None, None)
    assertEquals(Seq(1L, 2L, 3L), pairs(fl.collect()).map(_._1))
    assertEquals(Seq((1L, Some(1.0)), (2L, None), (3L, Some(3.0))), pairs(fl.collect()))
    val bytes = new java.io.ByteArrayOutputStream()
    new java.io.ObjectOutputStream(bytes).writeObject(r)
    val copy = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray)).readObject()
    assertEquals(pairs(r.collect()), pairs(copy.asInstanceOf[timeseries.ScalaTimeSeries[Option[Double]]].collect()))
    val (il, ir) = left.innerAlign(right)
    assertEquals(Seq((3L, 3.0)), pairs(il.collect()))
    assertEquals(Seq((3L, 30.0)), pairs(ir.collect()))
  }

  @Test def segmentsAreMappedTransformedAndReducedPerSegment(): Unit = {
    val ts = TimeSeries(Seq(1.0, 2.0, 3.0, 4.0, 5.0))
    // Windows of two values step by two: [1, 2] = 3 at tick 0, [3, 4] = 7 at tick 2, and the short
    // [5] = 5 at tick 4, which is kept because enforceSize is false.
    val sums = ts.segment(2, 2, enforceSize = false).reduceSegments(_.sum)
    assertEquals(Seq((0L, 3.0), (2L, 7.0), (4L, 5.0)), pairs(sums.collect()))
    // The only anchor is 5.0 at tick 4; one value back and none forward gives 4.0 and 5.0, doubled
    // to 8.0 and 10.0.
    val doubled = ts.segmentByAnchor(_ > 4.0)(1, 0).mapSegments(_ * 2)
    assertEquals(Seq(8.0, 10.0), doubled.collect().head.value.map(_.value).toSeq)
    // Grouping by tick / 2 forms {0, 1}, {2, 3} and {4}, which start at 0, 2 and 4.
    assertEquals(Seq(0L, 2L, 4L), pairs(ts.segmentBy(o => o.timeTick / 2).collect()).map(_._1))
    assertEquals(Seq("a", "b", "c"), TimeSeries(Seq(Array("a", "b"), Array("c"))).flatMap(_.toSeq).collect().map(_.value).toSeq)
  }

  @Test def forecastRetrainsTheModelOnTheWholeSeries(): Unit = {
    // Records the training data, counts resets and predicts the last trained value at each tick
    // after it.
    val model = new ObservationForecastingModel[Double] {
      var trained: ObservationCollection[Double] = _
      var resets = 0

      override def resetModel(): Unit = resets += 1

      override def trainModel(observations: ObservationCollection[Double]): Boolean = {
        trained = observations; true
      }

      override def predict(n: Int, confidence: Double): ObservationCollection[Prediction[Double]] = {
        val builder = Observations.newBuilder[Prediction[Double]]()
        (1 to n).foreach(i => builder.add(trained.last.timeTick + i, new Prediction(trained.last.value, 0.0, 0.0, confidence)))
        builder.result()
      }
    }
    // Ticks 0 and 1 lead to predictions at 2 and 3 carrying the value 2.0, after exactly one
    // reset.
    val predictions = TimeSeries(Seq(1.0, 2.0)).forecast(2, model, 0.9)
    assertEquals(1, model.resets)
    assertEquals(Seq(2L, 3L), pairs(predictions).map(_._1))
    assertEquals(2.0, predictions.head.value.getValue, 0.0)
  }

  @Test def keyedSeriesAndStatistics(): Unit = {
    val mts = MultiTimeSeries(Map("k" -> TimeSeries(Seq(1.0, 3.0, 4.0))))
    val oc = mts.collectAsMap()("k")
    assertEquals(3, oc.size())
    val stats = oc.seriesStatistics(Some((d: Double) => d), Some(Ordering[Double]))
    // Ticks 0, 1 and 2 are one apart; the mean value is (1 + 3 + 4) / 3 = 8 / 3.
    assertEquals(1.0, stats.timeStatistics.get.averageInterval, 0.0)
    assertEquals(4.0, stats.valueStatistics.get.maxRank, 0.0)
    assertEquals(8.0 / 3, stats.doubleStatistics.get.avgValue, 1e-12)
    assertEquals(1L, oc.toTimeSeries().describe().minInterArrivalTime)
  }
}
