/*
 * Wraps a Java multi-series so Scala code can collect every keyed series into an immutable Scala
 * map of observation collections, or print it.
 */
package com.ibm.research.time_series.core.scala_api.multi_timeseries

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries
import com.ibm.research.time_series.core.utils.ObservationCollection

import scala.collection.JavaConverters._

/**
 * Scala view of a keyed set of series.
 */
class ScalaMultiTimeSeries[K, V](val mts: MultiTimeSeries[K, V]) extends Serializable {

  def collectAsMap(): Map[K, ObservationCollection[V]] = mts.collect().asScala.toMap

  def print(): Unit = mts.print()
}
