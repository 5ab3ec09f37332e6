/*
 * Gives Scala-style factories for observations, collections, series and multi-series, each
 * building the core's Java types. It also adds implicit classes that give those types Scala
 * iteration, value mapping, statistics and accessors. A collection built here is flagged sorted
 * only after a check, and integer durations convert to milliseconds.
 */
package com.ibm.research.time_series.core.scala_api.utils

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.timeseries.{MultiTimeSeries => JMultiTimeSeries, TimeSeries => JTimeSeries}
import com.ibm.research.time_series.core.utils.{MutableObservationCollection, ObservationCollection, TRS, TSBuilder, Observations => JObservations}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesStatistics

import scala.collection.JavaConverters._
import scala.language.implicitConversions

/**
 * Scala constructors and conversions for the core's types.
 */
object Implicits {

  type Observation[T] = com.ibm.research.time_series.core.observation.Observation[T]

  object Observation {
    def apply[T](timeTick: Long, value: T): Observation[T] = new Observation[T](timeTick, value)
  }

  object Observations {
    /**
     * Varargs are never taken as ordered, so the collection is flagged unsorted without any check.
     */
    def apply[T](xs: Observation[T]*): ObservationCollection[T] = apply(xs.toIterable, sorted = false)

    /** @param sorted whether xs is in tick order already (else it is sorted) */
    def apply[T](xs: Iterable[Observation[T]], sorted: Boolean = true): ObservationCollection[T] =
      // The sorted flag is true only when the caller claims order and the pairwise check agrees,
      // so ticks 1, 3, 2 passed with sorted = true are still flagged unsorted.
      new MutableObservationCollection[T](xs.toSeq.asJava, sorted && isSorted(xs), null)

    private def isSorted[T](xs: Iterable[Observation[T]]): Boolean =
      // Each neighbouring pair must be non-decreasing, so equal ticks count as ordered, and an
      // input of fewer than two observations counts as sorted.
      xs.sliding(2).forall(p => p.size < 2 || p.head.getTimeTick <= p.last.getTimeTick)

    def empty[T](): ObservationCollection[T] = JObservations.empty[T]()

    def newBuilder[T](): TSBuilder[T] = JObservations.newBuilder[T]()
  }

  object TimeSeries {
    def fromObservations[T](observations: ObservationCollection[T], sorted: Boolean = true): ScalaTimeSeries[T] =
      new ScalaTimeSeries(JTimeSeries.fromObservations(observations))

    /** @return the values at ticks 0, 1, ... in the time reference given (else the default one) */
    def apply[T](values: Seq[T], trs: Option[TRS] = None): ScalaTimeSeries[T] = {
      val builder = new TSBuilder[T](values.size)
      // Positions become ticks, so Seq(5.0, 7.0) gives 5.0 at tick 0 and 7.0 at tick 1; a missing
      // time reference reaches the builder as null.
      values.zipWithIndex.foreach { case (v, i) => builder.add(i.toLong, v) }
      new ScalaTimeSeries(JTimeSeries.fromObservations(builder.result(trs.orNull)))
    }
  }

  object MultiTimeSeries {
    def apply[K, V](m: Map[K, ScalaTimeSeries[V]]): ScalaMultiTimeSeries[K, V] =
      // Each Scala series is unwrapped to its Java series before the map is converted to a Java
      // map.
      new ScalaMultiTimeSeries(new JMultiTimeSeries[K, V](m.map { case (k, v) => (k, v.ts) }.asJava))
  }

  implicit class ObservationCollectionImplicits[T](val oc: ObservationCollection[T]) extends Iterable[Observation[T]] {

    override def iterator: Iterator[Observation[T]] = oc.iterator().asScala

    def toTimeSeries(): ScalaTimeSeries[T] = new ScalaTimeSeries(JTimeSeries.fromObservations(oc))

    /** @param trs time reference of the ticks, null for the collection's own */
    def toTimeSeries(trs: TRS): ScalaTimeSeries[T] =
      new ScalaTimeSeries(if (trs == null) JTimeSeries.fromObservations(oc) else JTimeSeries.fromObservations(oc, trs))

    /** @return the same ticks with each value mapped */
    def mapValues[U](f: T => U): ObservationCollection[U] = {
      val builder = new TSBuilder[U](oc.size())
      oc.asScala.foreach(o => builder.add(o.getTimeTick, f(o.getValue)))
      // The source's time reference is kept, so the mapped ticks mean the same instants.
      builder.result(oc.getTRS)
    }

    /**
     * @return time statistics; value statistics when extractDouble is given; lowest and highest
     *         value when rankValues is given
     */
    def seriesStatistics(extractDouble: Option[T => Double], rankValues: Option[Ordering[T]]): TimeSeriesStatistics[T] = {
      val values = oc.asScala.toSeq
      val timeStatistics = if (values.size < 2) None else {
        // These are the gaps between neighbouring ticks: ticks 0, 10 and 30 give gaps 10 and 20,
        // so min 10, max 20 and mean 15.0.
        val gaps = values.sliding(2).map(p => p.last.getTimeTick - p.head.getTimeTick).toSeq
        Some(TimeSeriesStatistics.TimeStatistics(gaps.min, gaps.max, gaps.sum.toDouble / gaps.size))
      }
      // Empty input yields None even when an extractor is given, since min of nothing would throw.
      // The deviation divides by n, so values 2 and 4 give mean 3 and deviation 1.
      val doubleStatistics = extractDouble.filter(_ => values.nonEmpty).map { f =>
        val ds = values.map(o => f(o.getValue))
        val mean = ds.sum / ds.size
        TimeSeriesStatistics.DoubleStatistics(ds.min, ds.max, mean, math.sqrt(ds.map(d => (d - mean) * (d - mean)).sum / ds.size))
      }
      val valueStatistics = rankValues.filter(_ => values.nonEmpty).map { ord =>
        TimeSeriesStatistics.ValueStatistics(values.map(_.getValue).min(ord), values.map(_.getValue).max(ord))
      }
      TimeSeriesStatistics(timeStatistics, doubleStatistics, valueStatistics)
    }
  }

  implicit class ScalaObservationFunctions[T](val o: Observation[T]) {
    def timeTick: Long = o.getTimeTick

    def value: T = o.getValue
  }

  implicit class ScalaTimeSeriesImplicits[T](val timeSeries: JTimeSeries[T]) {
    def asScala: ScalaTimeSeries[T] = new ScalaTimeSeries(timeSeries)
  }

  /** Durations in milliseconds: `30 minutes`, `24 hours`. */
  implicit class IntTimeUnits(val x: Int) {
    /**
     * The Long literal widens the product, so 1000 hours is 3,600,000,000 without Int overflow.
     */
    def minutes: Long = x * 60000L

    def hours: Long = x * 3600000L
  }

  implicit class LongTimeUnits(val x: Long) {
    def minutes: Long = x * 60000L

    def hours: Long = x * 3600000L
  }
}
