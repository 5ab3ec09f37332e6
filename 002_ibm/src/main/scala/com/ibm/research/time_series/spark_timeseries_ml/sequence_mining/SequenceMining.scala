package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining

import com.ibm.research.time_series.core.scala_api.utils.Implicits.{Observation, Observations}
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.scala_api.Implicits._

import java.io.OutputStream
import java.util

import com.ibm.research.time_series.ml.sequence_mining.containers.{DiscriminatorySubSequence => DiscriminatorySubSequenceJ}
import com.ibm.research.time_series.ml.sequence_mining.containers.{FrequentSubSequence => FrequentSubSequenceJ}
import com.ibm.research.time_series.ml.sequence_mining.functions.{SequenceMatcher => SequenceMatcherJ}

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.SequenceMiningUtils._
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.ml.sequence_mining.containers._
import org.apache.spark.api.java.JavaRDD
import org.apache.spark.mllib.fpm._
import org.apache.spark.rdd.RDD

import scala.reflect._

import scala.collection.JavaConverters._

/**
  * A set of utilities for sequence mining. Most utilities operate on the outputs of frequent sequence
  * mining, `frequentSubsequences` or `frequentExactSequences`.
  */
private[sequence_mining] object SequenceMining {
  /**
    * This function computes frequent subsequences of a time series rdd using {@link org.apache.spark.mllib.fpm.PrefixSpan}.
    * The procedure begins by running prefix span, and then computes statistics for each of the discovered subsequences,
    * as well as the observations that contain the subsequence. In contrast with `frequentExactSequences` the
    * subsequences can contain gaps or "don't care" elements, but the procedure can run out of memory when there
    * is a high degree of sequentiality.
    *
    * Note: Spark utilizes a distributed form of prefixSpan. It will perform poorly when there are few or no
    * frequent subsequences. In this case, use `frequentExactSequences` instead.
    *
    * @param tsRDD                  A time series rdd
    * @param minSupport             A number between [0, 1]. A sequence is considered to be frequent if it appears in more
    *                               than `minSupport` time series.
    * @param maxPatternLength       The maximum length of any pattern
    * @param sequenceMatcher        A sequenceMatcher. It is applied to each (sequence, time series) pair
    *                               where  sequence is a frequent subsequence discovered by prefix span. If it returns
    *                               a defined value, then `sequence` is considered to be in `series`.
    * @tparam K sort key type. One of Long, Double, or DateTime. Corresponds to the type of the sort index for
    *           each time series
    * @tparam V value type.
    * @return The frequent subsequences compactly represented. See [[FrequentSubSequenceStatistics]]
    */
  private def frequentSubsequencesAsPair[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]])
                   (minSupport: Double,
                    maxPatternLength: Int,
                    sequenceMatcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]] ) => Option[ObservationCollection[ItemSet[V]]]):
  RDD[(util.List[ItemSet[V]], FrequentSubSequenceStatistics)] = {
    // PrefixSpan takes each sequence as an array of item arrays, so each series becomes one array
    // per observation with timestamps discarded.
    val prefixSpanForm = tsRDD.rdd.map(_._2.asScala.map(observation => observation.getValue.itemSet.asScala.toArray).toArray)

    // minSupport is a fraction of the input sequences, not a count.
    val prefixSpan = new PrefixSpan().setMinSupport(minSupport).setMaxPatternLength(maxPatternLength)
    val prefixSpanModel = prefixSpan.run(prefixSpanForm)

    // Each pattern is turned back into a Java list of ItemSet so it can key the statistics; freq
    // is the number of input sequences containing it.
    val prefixSpanRDD = prefixSpanModel.freqSequences.map(freqseq => (freqseq.sequence.map(_.toSeq.itemSet).toSeq.asJava, freqseq.freq))

    SequenceMiningUtils.getStatistics(prefixSpanRDD.map(x => (x._1, Long.box(x._2))).toJavaRDD(),
      new JavaTimeSeriesRDD[K, ItemSet[V]](tsRDD),
      new SequenceMatcherJ[V] {
        // SequenceMatcherJ signals "no match" with null, so the Scala Option is unwrapped to the
        // value or to null here.
        override def matches(itemSetSequence: ItemSetSequence[V], observationCollection: ObservationCollection[ItemSet[V]]): ObservationCollection[ItemSet[V]] = {
          val matches = sequenceMatcher(itemSetSequence, observationCollection)
          if (matches.isDefined)
            matches.get
          else
            null
        }
      }).rdd
  }

  /**
    * A wrapper around `frequentSubsequencesAsPair` that converts the output to a more convenient form.
    */
  def frequentSubSequences[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]])
                   (minSupport: Double,
                    maxPatternLength: Int,
                    sequenceMatcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]] ) => Option[ObservationCollection[ItemSet[V]]]): RDD[FrequentSubSequenceJ[V]] = {
    // zipWithIndex gives each sequence a distinct Long id following partition order, e.g. 0, 1, 2
    // for three sequences.
    frequentSubsequencesAsPair(tsRDD)(minSupport, maxPatternLength, sequenceMatcher).
      zipWithIndex.map(x => new FrequentSubSequenceJ[V](new ItemSetSequence[V](x._1._1), x._1._2, x._2))
  }

  /**
    * This function computes frequent, exact subsequences of regular periods. The procedure begins with a group by,
    * and proceeds to compute statistics about each group. This is more efficient than `frequentSubSequences`, but
    * will miss frequent subsequences that contain noise, have sampling variation, or contain "don't care" elements.
    * The output is compactly represented as an `RDD[FrequentSubSequence]`. See [[FrequentSubSequenceStatistics]].
    *
    * @param tsRDD     A time series rdd
    * @param threshold A sequence is considered to be frequent if it occurs more than `threshold` times.
    * @tparam K sort key type. One of Long, Double, or DateTime. Corresponds to the type of the sort index for
    *           each time series
    * @tparam V value type.
    * @return frequent, exact sequences
    */
  private def frequentExactSequencesAsPair[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]],
                  threshold: Long): RDD[(util.List[ItemSet[V]], FrequentSubSequenceStatistics)] = {
    // Total number of series, computed before grouping so every group's statistics share the same
    // denominator.
    val count = tsRDD.rdd.count()

    // The grouping key is the buffer of item sets with timestamps dropped, so series with equal
    // item sets at different times share one group. A Buffer is used because it compares and
    // hashes element by element.
    tsRDD.rdd.groupBy(kv => kv._2.asScala.map(_.getValue).toBuffer)
      .map(kv => ((kv._1, kv._2.size), kv._2))
      .filter(_._1._2 > threshold)
      .map(freqSeqAndSeries => {
        val allFSS = freqSeqAndSeries._2.map(seriesWithKey => {
          val series = seriesWithKey._2
          // Pairs each observation with the next. A series of one observation gives a single
          // window of size 1 and so one gap of 0; an empty series gives no gaps.
          val iasBuffer = series.asScala.sliding(2, 1)
            .map(window => {
              // For timestamps 10 and 25 the gap is 15. It seeds all three statistic fields, with
              // a count of 1.
              val initial = window.last.getTimeTick - window.head.getTimeTick
              new InterArrivalStatistics(initial, initial, initial, 1)
            }).toBuffer
          // Each series contributes its own gaps, the group size as its frequency, and 1 as its
          // match count.
          new FrequentSubSequenceStatistics(count, iasBuffer.asJava, freqSeqAndSeries._1._2, 1L)
        })

        // Accumulator that every per-series statistic is merged into through update, in the
        // group's iteration order.
        val finalFSS = new FrequentSubSequenceStatistics(count, null, -1L, -1L)
        allFSS.foreach(finalFSS.update)

        (freqSeqAndSeries._1._1.itemSet, finalFSS)
      }
      )
  }

  /**
    * A wrapper around `frequentExactSequencesAsPair` that converts the output to a more convenient form.
    */
  def frequentExactSequences[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]],
                                                            threshold: Long): RDD[FrequentSubSequenceJ[V]] = {
    frequentExactSequencesAsPair(tsRDD, threshold).
      zipWithIndex.map(x => new FrequentSubSequenceJ[V](new ItemSetSequence[V](x._1._1), x._1._2, x._2))
  }

  /**
    * Returns the ratio of frequent subsequences that `sequence` contains. This is useful for approximating how
    * close to "normal" a sequence is.
    */
  def sequenceRatio[V: ClassTag](sequence: ItemSetSequence[V], freqSubseqRDD: RDD[FrequentSubSequenceJ[V]],
                                 matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]]): Double = {
    // Every frequent subsequence is collected to the driver; the matching runs locally, not on the
    // cluster.
    val frequentSubSequences = freqSubseqRDD.collect
    if (frequentSubSequences.isEmpty) {
      // NaN is returned when there are no frequent subsequences, instead of dividing by zero.
      Double.NaN
    } else {
      // The bare sequence is given timestamps 0..n-1, one per item set, so matchers see
      // consecutive indices.
      val seqWithStamps = Observations((0 until sequence.itemsets.size).map(ind => Observation(ind.toLong, sequence.itemsets.get(ind))), false)

      val numMatches = frequentSubSequences.count(x => matcher(x.sequence, seqWithStamps).isDefined)

      // For example, 3 matches out of 12 frequent subsequences gives 0.25.
      numMatches * 1.0 / frequentSubSequences.length
    }
  }

  /**
    * Returns the frequent subsequences of `tsRDDLeft`, discovered via `frequentSubsequences`, together with
    * a statistical summary of their occurrences in each of `tsRDDLeft` and `tsRDDRight`.
    *
    * @param tsRDDLeft              left time series rdd
    * @param tsRDDRight             right time series rdd
    * @param minSupport             minimum support for prefix span
    * @param maxPatternLength       maximum pattern length for prefix span
    * @param matcher                matching predicate
    * @param outStream              an optional output stream; not used.
    * @tparam K sort key type. One of Long, Double, or DateTime. Corresponds to the type of the sort index for
    *           each time series
    * @tparam V value type.
    * @return discriminatory subsequences.
    */
  private def discriminatorySubSequencesAsPair[K: ClassTag, V: ClassTag](tsRDDLeft: TimeSeriesRDD[K, ItemSet[V]],
                           tsRDDRight: TimeSeriesRDD[K, ItemSet[V]])
                          (minSupport: Double,
                           maxPatternLength: Int,
                           matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]] ) => Option[ObservationCollection[ItemSet[V]]],
                           outStream: Option[OutputStream] = None): RDD[(util.List[ItemSet[V]], DiscriminatorySubSequenceStatistics)] = {

    // Patterns are mined on the left data only; the right data is only counted against these
    // patterns.
    val lStats = frequentSubsequencesAsPair(tsRDDLeft)(minSupport, maxPatternLength, matcher)

    val rdd = new JavaTimeSeriesRDD[K, ItemSet[V]](tsRDDRight)

    // All left patterns are collected to the driver, and the per-pattern counts on the right come
    // back as a driver-side map. Lookups rely on the equality of the Java list keys.
    val binaryCountRight: util.Map[util.List[ItemSet[V]], java.lang.Long] = binaryCount(rdd, lStats.keys.toJavaRDD.collect, new SequenceMatcherJ[V] {
      override def matches(v1: ItemSetSequence[V], v2: ObservationCollection[ItemSet[V]]): ObservationCollection[ItemSet[V]] = {
        val matches = matcher(v1, v2)
        if (matches.isDefined)
          matches.get
        else
          null
      }
    }).collectAsMap()

    val leftCount: Long = tsRDDLeft.keys.length
    val rightCount: Long = tsRDDRight.keys.length
    lStats.map(keyVal => (keyVal._1,
      new DiscriminatorySubSequenceStatistics(leftCount, rightCount, keyVal._2.binaryMatchNormFrequency,
        binaryCountRight.get(keyVal._1), keyVal._2.interArrivalStatistics, null)))
  }

  /**
    * A wrapper of `discriminatorySubSequencesAsPair` that returns a more convenient representation of the output.
    */
  def discriminatorySubSequences[K: ClassTag, V: ClassTag](tsRDDLeft: TimeSeriesRDD[K, ItemSet[V]],
                                           tsRDDRight: TimeSeriesRDD[K, ItemSet[V]])
                                          (minSupport: Double,
                                           maxPatternLength: Int,
                                           matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]] ) => Option[ObservationCollection[ItemSet[V]]],
                                           outStream: Option[OutputStream] = None): RDD[DiscriminatorySubSequenceJ[V]] = {
    discriminatorySubSequencesAsPair(tsRDDLeft, tsRDDRight)(minSupport, maxPatternLength, matcher, outStream).
      zipWithIndex.map(x => new DiscriminatorySubSequenceJ[V](new ItemSetSequence[V](x._1._1), x._1._2, x._2))
  }

  /**
    * Compute the incremental coverage of `freqSeq2` relative to `freqSeq1`. This measures the additional benefit
    * of using `freqSeq2` in addition to `freqSeq1`.
    */
  def incrementalCoverage[K: ClassTag, V: ClassTag](tsRDD: TimeSeriesRDD[K, ItemSet[V]])
                         (freqSeq1: Array[ItemSetSequence[V]], freqSeq2: Array[ItemSetSequence[V]],
                          matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]]): Double = {
    // Cached because the series are traversed twice: once for the filtered count and once for the
    // total.
    tsRDD.cache()
    // A series counts only if no sequence in freqSeq1 matches it and at least one in freqSeq2
    // does. With 10 such series out of 100, the result is 0.1.
    val incrementalCount = tsRDD
      .filterSeries(series => !freqSeq1.exists(key => matcher(key, series).isDefined))
      .filterSeries(series => freqSeq2.exists(key => matcher(key, series).isDefined))
      .rdd.count()
    incrementalCount * 1.0 / tsRDD.keys.length
  }

  /**
    * Compute the incremental lift of `freqSeq2` relative to `freqSeq1`.
    *
    * @param tsRDD1   validation dataset
    * @param tsRDD2   holdout dataset, for example outliers
    * @param freqSeq1 A set of "base" sequences
    * @param freqSeq2 A set of sequences, disjoint from freqSeq1
    * @param matcher  Matching predicate for subsequences
    * @tparam K sort key type. One of Long, Double, or DateTime. Corresponds to the type of the sort index for
    *           each time series
    * @tparam V value type.
    * @return the incremental coverage on `tsRDD1` divided by the incremental coverage on `tsRDD2`
    */
   def incrementalLift[K: ClassTag, V: ClassTag](tsRDD1: TimeSeriesRDD[K, ItemSet[V]], tsRDD2: TimeSeriesRDD[K, ItemSet[V]])
                       (freqSeq1: Array[ItemSetSequence[V]], freqSeq2: Array[ItemSetSequence[V]],
                        matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]]): Double = {
     val incrementalCoverage1 = incrementalCoverage(tsRDD1)(freqSeq1, freqSeq2, matcher)
     val incrementalCoverage2 = incrementalCoverage(tsRDD2)(freqSeq1, freqSeq2, matcher)
     // A zero coverage on tsRDD2 gives Infinity, or NaN when both coverages are zero.
     incrementalCoverage1 / incrementalCoverage2
   }

  def frequentSubSequences[K, V](tsRDD: JavaTimeSeriesRDD[K, ItemSet[V]])
                                               (minSupport: java.lang.Double,
                                                maxPatternLength: Integer,
                                                sequenceMatcher: SequenceMatcherJ[V]): JavaRDD[FrequentSubSequenceJ[V]] = {
    // Java callers cannot supply ClassTags, so the context bounds of the Scala overloads are met
    // with the AnyRef tag cast to each type parameter.
    implicit val ktag: ClassTag[K] = fakeClassTag
    implicit val vtag: ClassTag[V] = fakeClassTag

    // Option(...) maps a null result from the Java matcher to None, the Scala matcher's "no
    // match".
    SequenceMining.frequentSubSequences(tsRDD.asTimeSeriesRDD)(
      minSupport, maxPatternLength,
      (v1, v2) => Option(sequenceMatcher.matches(v1, v2))).toJavaRDD()
  }

  def frequentExactSequences[K, V](tsRDD: JavaTimeSeriesRDD[K, ItemSet[V]], threshold: java.lang.Long): JavaRDD[FrequentSubSequenceJ[V]] = {
    implicit val ktag: ClassTag[K] = fakeClassTag
    implicit val vtag: ClassTag[V] = fakeClassTag

    SequenceMining.frequentExactSequences(tsRDD.asTimeSeriesRDD, threshold).toJavaRDD()
  }

  def sequenceRatio[V](sequence: ItemSetSequence[V], freqSubseqRDD: JavaRDD[FrequentSubSequenceJ[V]],
                                 sequenceMatcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]] ) => Option[ObservationCollection[ItemSet[V]]]): java.lang.Double =  {
    implicit val vtag: ClassTag[V] = fakeClassTag

    SequenceMining.sequenceRatio(sequence, freqSubseqRDD.rdd, sequenceMatcher)
  }

  def discriminatorySubSequences[K, V](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[V]],
                                                      tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[V]])
                                                     (minSupport: java.lang.Double,
                                                      maxPatternLength: Integer,
                                                      sequenceMatcher: SequenceMatcherJ[V]): JavaRDD[DiscriminatorySubSequenceJ[V]] = {
    implicit val ktag: ClassTag[K] = fakeClassTag
    implicit val vtag: ClassTag[V] = fakeClassTag

    SequenceMining.discriminatorySubSequences(tsRDDLeft.asTimeSeriesRDD, tsRDDRight.asTimeSeriesRDD)(
        minSupport, maxPatternLength, (v1, v2) => Option(sequenceMatcher.matches(v1, v2))).toJavaRDD()
  }

  def incrementalCoverage[K, V](tsRDD: JavaTimeSeriesRDD[K, ItemSet[V]])
                            (freqSeq1: util.List[ItemSetSequence[V]],
                             freqSeq2: util.List[ItemSetSequence[V]],
                             sequenceMatcher: SequenceMatcherJ[V]): java.lang.Double = {
    implicit val ktag: ClassTag[K] = fakeClassTag
    implicit val vtag: ClassTag[V] = fakeClassTag
    SequenceMining.incrementalCoverage(tsRDD.asTimeSeriesRDD)(
      freqSeq1.asScala.toArray, freqSeq2.asScala.toArray,
      (v1, v2) => Option(sequenceMatcher.matches(v1, v2)))
  }

  def incrementalLift[K, V](tsRDD1: JavaTimeSeriesRDD[K, ItemSet[V]],
                            tsRDD2: JavaTimeSeriesRDD[K, ItemSet[V]])
                           (freqSeq1: util.List[ItemSetSequence[V]],
                             freqSeq2: util.List[ItemSetSequence[V]],
                             sequenceMatcher: SequenceMatcherJ[V]): java.lang.Double = {
    implicit val ktag: ClassTag[K] = fakeClassTag
    implicit val vtag: ClassTag[V] = fakeClassTag
    SequenceMining.incrementalLift(tsRDD1.asTimeSeriesRDD, tsRDD2.asTimeSeriesRDD)(
      freqSeq1.asScala.toArray, freqSeq2.asScala.toArray,
      (v1, v2) => Option(sequenceMatcher.matches(v1, v2)))
  }

  // stand-in ClassTag for the Java entry points, which have no real tags to pass on
  private def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}
