package com.ibm.research.time_series.ml.scala_api.itemset_mining.functions

import com.ibm.research.time_series.core.utils.{ObservationCollection, Observations}
import com.ibm.research.time_series.ml.itemset_mining.functions.SubSetItemSetMatcherMS
import com.ibm.research.time_series.ml.sequence_mining.containers.{ItemSet, MatcherThreshold}

import scala.collection.JavaConverters._

/**
 * Matchers that find the items of an item set in a series of items. A matcher returns the matched
 * observations, or None. The second type parameter is named by the callers and plays no part in
 * matching.
 */
object ItemSetMatchers {

  type Matcher[T] = (ItemSet[T], ObservationCollection[T]) => Option[ObservationCollection[T]]

  /**
   * The first observation of each item of the set is taken. PS: the found share of the set's items
   * is at least threshold; PM: all are found and those observations are at least threshold of the
   * series; MS: all are found and the run from the first found observation to the last is at least
   * threshold of the series.
   */
  def subset[T, R](threshold: Double = 1.0, thresholdType: MatcherThreshold = MatcherThreshold.PS): Matcher[T] = {
    if (thresholdType == MatcherThreshold.MS) {
      val ms = new SubSetItemSetMatcherMS[T](threshold)
      (itemSet, series) => Option(ms.matches(itemSet, series))
    } else (itemSet, series) => {
      val items = itemSet.asScala.toSet
      val found = series.asScala.foldLeft(Vector.empty[com.ibm.research.time_series.core.observation.Observation[T]])(
        (acc, o) => if (items.contains(o.getValue) && !acc.exists(_.getValue == o.getValue)) acc :+ o else acc)
      val ok = items.nonEmpty && (thresholdType match {
        case MatcherThreshold.PS => found.nonEmpty && found.size.toDouble / items.size >= threshold
        case _ => found.size == items.size && found.size.toDouble / series.size >= threshold
      })
      if (ok) {
        val builder = Observations.newBuilder[T]()
        found.foreach(builder.add)
        Some(builder.result())
      } else None
    }
  }
}
