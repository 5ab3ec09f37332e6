package com.ibm.research.time_series.ml.scala_api.sequence_mining.functions

import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.utils.{ObservationCollection, Observations}
import com.ibm.research.time_series.ml.sequence_mining.containers.{ItemSet, ItemSetSequence, MatcherThreshold}
import com.ibm.research.time_series.ml.sequence_mining.functions.{SequenceMatchers => JSequenceMatchers}

import scala.collection.JavaConverters._

/**
 * Matchers that find a sequence of item sets in a series of item sets. An observation matches an
 * item set of the sequence when it holds all of its items. A matcher returns the matched
 * observations, or None. The second type parameter is named by the callers and plays no part in
 * matching.
 */
object SequenceMatchers {

  type Matcher[T] = (ItemSetSequence[T], ObservationCollection[ItemSet[T]]) => Option[ObservationCollection[ItemSet[T]]]

  /** the sequence's item sets equal consecutive observations, one to one */
  def seq[T, R]: Matcher[T] = (sequence, series) => Option(JSequenceMatchers.exact[T]().matches(sequence, series))

  /**
   * The sequence's item sets are held by consecutive observations; the run must cover at least
   * threshold of the series.
   */
  def sublist[T, R](threshold: Double): Matcher[T] = (sequence, series) => {
    val obs = series.asScala.toIndexedSeq
    val n = sequence.itemsets.size()
    (0 to obs.size - n).find(s => (0 until n).forall(i => holds(obs(s + i), sequence.itemsets.get(i))))
      .filter(_ => n > 0 && n.toDouble / obs.size >= threshold)
      .map(s => collection(obs.slice(s, s + n)))
  }

  /**
   * The sequence's item sets are held by observations in order, gaps allowed (the earliest such
   * observations are taken). PS: the matched share of the sequence is at least threshold; PM: all
   * are matched and the matched observations are at least threshold of the series; MS: all are
   * matched and the span from the first to the last matched observation is at least threshold of
   * the series.
   */
  def subseq[T, R](threshold: Double, thresholdType: MatcherThreshold): Matcher[T] = (sequence, series) => {
    val obs = series.asScala.toIndexedSeq
    val patterns = sequence.itemsets.asScala
    val matched = scala.collection.mutable.ArrayBuffer[Int]()
    var p = 0
    for (i <- obs.indices if p < patterns.size && holds(obs(i), patterns(p))) {
      matched += i
      p += 1
    }
    val all = patterns.nonEmpty && p == patterns.size
    val ok = thresholdType match {
      case MatcherThreshold.PS => patterns.nonEmpty && p.toDouble / patterns.size >= threshold && p > 0
      case MatcherThreshold.PM => all && matched.size.toDouble / obs.size >= threshold
      case MatcherThreshold.MS => all && (matched.last - matched.head + 1).toDouble / obs.size >= threshold
    }
    if (ok) Some(collection(matched.map(obs))) else None
  }

  private def holds[T](o: Observation[ItemSet[T]], itemSet: ItemSet[T]): Boolean = o.getValue.containsAll(itemSet)

  private def collection[T](obs: Seq[Observation[T]]): ObservationCollection[T] = {
    val builder = Observations.newBuilder[T]()
    obs.foreach(builder.add)
    builder.result()
  }
}
