/*
 * Builds frequent-sequence models from Spark time-series RDDs of item sets, with each entry point
 * offered in a Scala form and a Java form. The mining itself runs in SequenceMining. The results
 * are collected to the driver and wrapped in a FrequentSubSequenceModel, together with the matcher
 * and parameters, and stamped with the current local time. Java callers carry no ClassTags, so the
 * Java overloads build AnyRef-based tags with fakeClassTag.
 */
package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.subsequence_mining

import java.util

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.sequence_mining.containers.{FrequentSubSequenceModel, ItemSet, ItemSetSequence}
import com.ibm.research.time_series.ml.sequence_mining.functions.{SequenceMatcher, SequenceMatchers}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.SequenceMining

import scala.reflect.ClassTag

object FrequentSequenceMining{

  /**
   * The Scala matcher returns an Option, but the model stores a Java SequenceMatcher, so the
   * function is adapted below before the model is built.
   */
  def train[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]])(minSupport: Double,
                                      maxPatternLength: Int,
                                      sequenceMatcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]]) = {
    val frequentSubSequences = SequenceMining.frequentSubSequences(tsRDD)(minSupport, maxPatternLength, sequenceMatcher)
    // collect() brings every frequent subsequence back to the driver, so the whole result set must
    // fit in driver memory.
    new FrequentSubSequenceModel[V](frequentSubSequences.toJavaRDD.collect(),
      new SequenceMatcher[V] {
        override def matches(itemSetSequence: ItemSetSequence[V], observationCollection: ObservationCollection[ItemSet[V]]): ObservationCollection[ItemSet[V]] = {
          // A None from the Scala matcher reaches the model as null.
          sequenceMatcher(itemSetSequence, observationCollection).orNull
        }
      },
      minSupport,
      maxPatternLength,java.time.LocalDateTime.now())
  }

  def train[K, ITEM](tsRDD: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     minSupport: java.lang.Double,
                     maxPatternLength: Integer,
                     sequenceMatcher: SequenceMatcher[ITEM]) = {
    val ktag = fakeClassTag[K]
    val vtag = fakeClassTag[ITEM]
    val frequentSubSequences = SequenceMining.frequentSubSequences(tsRDD)(minSupport, maxPatternLength, sequenceMatcher)
    new FrequentSubSequenceModel[ITEM](frequentSubSequences.collect(),
      sequenceMatcher,
      minSupport,
      maxPatternLength,java.time.LocalDateTime.now())
  }

  /**
   * Exact mining is driven by a Long threshold rather than by support and pattern length, so the
   * model's minSupport and maxPatternLength slots are filled with -1.
   */
  def trainExact[K:ClassTag, ITEM: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[ITEM]], threshold: Long): FrequentSubSequenceModel[ITEM] = {
    val frequentSubSequences = SequenceMining.frequentExactSequences(tsRDD, threshold)
    new FrequentSubSequenceModel[ITEM](frequentSubSequences.toJavaRDD.collect(), SequenceMatchers.exact[ITEM],
      -1, -1,java.time.LocalDateTime.now())
  }

  def trainExact[K, ITEM](tsRDD: JavaTimeSeriesRDD[K, ItemSet[ITEM]], threshold: java.lang.Long): FrequentSubSequenceModel[ITEM] = {
    val ktag = fakeClassTag[K]
    val vtag = fakeClassTag[ITEM]
    // The tags are passed explicitly because no implicit ones exist here. asTimeSeriesRDD exposes
    // the Scala RDD, so the Scala overload does the actual work.
    trainExact(tsRDD.asTimeSeriesRDD, threshold)(ktag, vtag)
  }

  /**
   * Delegates entirely to SequenceMining. The Java overload below takes java.util.List and a
   * SequenceMatcher in place of arrays and an Option-returning function.
   */
  def incrementalCoverage[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]], freqSeq1: Array[ItemSetSequence[V]],
                          freqSeq2: Array[ItemSetSequence[V]],
                          matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]]): Double = {
    SequenceMining.incrementalCoverage(tsRDD)(freqSeq1, freqSeq2, matcher)
  }

  def incrementalCoverage[K, V](tsRDD: JavaTimeSeriesRDD[K, ItemSet[V]])(freqSeq1: util.List[ItemSetSequence[V]],
                          freqSeq2: util.List[ItemSetSequence[V]],
                          sequenceMatcher: SequenceMatcher[V]): java.lang.Double = {
    val ktag = fakeClassTag[K]
    val vtag = fakeClassTag[V]
    SequenceMining.incrementalCoverage(tsRDD)(freqSeq1, freqSeq2, sequenceMatcher)
  }

  /**
   * Casts the AnyRef tag to any T, so its runtime class is always Object, and anything built from
   * it, such as an array, holds Object rather than T's own class.
   */
  private def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

}
