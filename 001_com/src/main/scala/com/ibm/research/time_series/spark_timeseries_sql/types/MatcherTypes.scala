/*
 * Adapts a string pattern and a string time series into a call on a wrapped matcher function,
 * which returns the matched observations or None. The sequence variant wraps each pattern element
 * and each observation value in its own one-item itemset, while the itemset variant treats the
 * whole pattern as one itemset.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.scala_api.Implicits.seqToItemSet
import com.ibm.research.time_series.ml.sequence_mining.containers
import com.ibm.research.time_series.ml.sequence_mining.containers.{ItemSet, ItemSetSequence}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Subclasses expose one function from a pattern array and a series to the optional matched
 * observations.
 */
abstract class MatcherType(matchType: String) extends Serializable {
  /**
    * Given a pattern and a search sequence, return all observations that are part of matched search sequence
    */
  def matcher: ((mutable.WrappedArray[String], ScalaTimeSeries[String])=>Option[ObservationCollection[String]])
}

@SerialVersionUID(-4450484435097817799L)
case class SequenceMatcherType(matcherIn: ((containers.ItemSetSequence[String], ObservationCollection[ItemSet[String]])=>Option[ObservationCollection[String]])) extends
  MatcherType("sequence") {
  override def matcher: ((mutable.WrappedArray[String], ScalaTimeSeries[String]) => Option[ObservationCollection[String]]) =
    (pattern: mutable.WrappedArray[String], sequence: ScalaTimeSeries[String]) => {
      // Each pattern element becomes a separate itemset, so ["a","b"] becomes the sequence
      // {a},{b}.
      val patternSequence = new ItemSetSequence[String](pattern.map(x => seqToItemSet(Seq(x)).itemSet()).asJava)
      // Each observation keeps its timestamp and its value becomes a one-item itemset; collect
      // materializes the series before matching.
      val mapped = sequence.map(x => seqToItemSet[String](Seq(x)).itemSet())
      matcherIn(patternSequence, mapped.collect())
    }
}

@SerialVersionUID(-2977957701775358669L)
case class ItemSetMatcherType(matcherIn: ((containers.ItemSet[String], ObservationCollection[String])=>Option[ObservationCollection[String]])) extends
  MatcherType("itemset") {

  override def matcher: ((mutable.WrappedArray[String], ScalaTimeSeries[String]) => Option[ObservationCollection[String]]) =
    (pattern: mutable.WrappedArray[String], sequence: ScalaTimeSeries[String]) =>
      // The whole pattern forms a single itemset, so ["a","b"] becomes {a,b}, and the collected
      // series is passed on unchanged.
      matcherIn(new ItemSet[String](pattern.asJava), sequence.collect())

}
