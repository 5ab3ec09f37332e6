/*
 * Checks series arithmetic, distances between a hump and the same hump one tick earlier, and a
 * linear forecast, all on values small enough to trace by hand.
 */
package com.ibm.research.time_series.transforms.scala_api

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.transforms.forecastors.Forecastors
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers
import com.ibm.research.time_series.transforms.scala_api.utils.Implicits._
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

import scala.collection.JavaConverters._

/** The series enrichment, distance reducers and forecasters of 002 on small series */
class SeriesFunctionsTest {

  @Test def enrichesDoubleSeries(): Unit = {
    val ts = TimeSeries(Seq(1.0, 3.0, 2.0, 6.0))
    assertEquals(12.0, ts.sum, 1e-9)
    assertEquals(Some(6.0), ts.max)
    assertEquals(3.0, toDoubleTimeSeriesFunctions(ts).describe().mean, 1e-9)
    assertEquals(Seq(2.0, -1.0, 4.0), ts.differences.collect().asScala.map(_.getValue).toSeq)
    assertEquals(4, ts.interpolateLinear(1).collect().size)
    // segment(2, 2) gives the windows (1, 3) and (2, 6), hence sums 4 and 8 and averages 2 and 4.
    assertEquals(Seq(4.0, 8.0), ts.segment(2, 2).sums.collect().asScala.map(_.getValue).toSeq)
    assertEquals(Seq(2.0, 4.0), ts.segment(2, 2).averages.collect().asScala.map(_.getValue).toSeq)
  }

  @Test def measuresDistances(): Unit = {
    val a = TimeSeries(Seq(0.0, 1.0, 2.0, 1.0, 0.0))
    val shifted = TimeSeries(Seq(1.0, 2.0, 1.0, 0.0, 0.0))
    // the same shape one tick earlier: no shape-based distance
    assertEquals(0.0, a.sbd(shifted), 1e-9)
    val (aligned, distance) = a.sbdWithShift(shifted)
    // At shift 1 the products 1*1 + 2*2 + 1*1 = 6 equal the norm sqrt(6)*sqrt(6), so the
    // correlation is 1. Moving the shifted series one tick later, zero-filled, restores a exactly.
    assertEquals(Seq(0.0, 1.0, 2.0, 1.0, 0.0), aligned)
    assertEquals(0.0, distance, 1e-9)
    // DTW absorbs the shift that the pointwise distance counts, but for the first pair (0 to 1)
    val dtw = a.reduce(shifted, DistanceReducers.nonConstraintDtw[Double]((x, y) => math.abs(x.getValue - y.getValue)))
    assertEquals(1.0, dtw, 1e-9)
    // The pointwise distance is |0-1| + |1-2| + |2-1| + |1-0| + |0-0| = 4. A band of 0 keeps DTW
    // on the diagonal, so it also gives 4.
    assertEquals(4.0, a.manhattanDistance(shifted)((x, y) => math.abs(x - y)), 1e-9)
    assertEquals(4.0, a.sakoeChibaDtw(shifted)((x, y) => math.abs(x.getValue - y.getValue), 0), 1e-9)
  }

  @Test def forecastsFromTrainingData(): Unit = {
    val training = (0 until 10).map(t => new com.ibm.research.time_series.core.observation.Observation[java.lang.Double](t.toLong, 2.0 * t))
    val model = Forecastors.linear(training.asJava)
    val prediction = model.predict(2, 0.95)
    assertEquals(2, prediction.size)
    // The training values are 2t for t from 0 to 9, so the first step ahead, t = 10, should be
    // near 20.
    assertEquals(20.0, prediction.first().getValue.getValue.doubleValue, 0.5)
  }
}
