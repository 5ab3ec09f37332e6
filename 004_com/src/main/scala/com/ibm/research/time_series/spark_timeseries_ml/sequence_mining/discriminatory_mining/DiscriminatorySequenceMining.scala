/*
 * Discriminatory sequence mining over two labelled groups of short time series of item sets: the
 * left group is mined for frequent subsequences, and each one is then counted against the right
 * group. Java-facing overloads take JavaTimeSeriesRDD and SequenceMatcher. They attach class tags
 * made by fakeClassTag and funnel into one core train, which calls FrequentSequenceMining, then
 * SequenceMiningUtils for lifts, peaks and right-side counts. The Scala entry points adapt
 * Option-returning matcher functions to SequenceMatcher, where null means no match. explore calls
 * train repeatedly with falling support until the left coverage is high enough, and the implicit
 * goodness scores a model against both groups.
 */
package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.discriminatory_mining

import java.io.IOException
import java.util.{List => JList}

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.sequence_mining.containers._
import com.ibm.research.time_series.ml.sequence_mining.functions.{DiscriminatoryScoringFunction, SequenceMatcher}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.SequenceMiningUtils
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.subsequence_mining.FrequentSequenceMining

import scala.collection.JavaConverters._
import scala.reflect.ClassTag
import scala.util.control.Breaks._

/**
 * Top-level class for performing a discriminatory frequent sequence mining.
 *
 */
object DiscriminatorySequenceMining {

  /**
   * Scala entry point: wraps the Option-based matcher as a SequenceMatcher and delegates to the
   * Java-typed core train, turning a missing metadata into the empty string.
   */
  def train[K: ClassTag, ITEM: ClassTag](tsRDDLeft: TimeSeriesRDD[K, ItemSet[ITEM]],
                                         tsRDDRight: TimeSeriesRDD[K, ItemSet[ITEM]])
                                        (minSupport: Double,
                                         maxPatternLength: Int,
                                         matcher: (ItemSetSequence[ITEM], ObservationCollection[ItemSet[ITEM]]) => Option[ObservationCollection[ItemSet[ITEM]]],
                                         metadata: Option[String] = None,
                                         disablePeaks: Boolean = true)
  : DiscriminatorySubSequenceModel[ITEM] = {
    // wrap the scala matcher so the java implementation can use it
    val sequenceMatcher = new SequenceMatcher[ITEM] {
      override def matches(itemSetSequence: ItemSetSequence[ITEM],
                           observationCollection: ObservationCollection[ItemSet[ITEM]]): ObservationCollection[ItemSet[ITEM]] = {
        // A None from the Scala matcher becomes null, the SequenceMatcher convention for "no
        // match"; a Some is unwrapped to the matched observations.
        val matches = matcher(itemSetSequence, observationCollection)
        if (matches.isDefined) matches.get else null
      }

      // Delegating toString lets the model, which keeps this matcher, report the wrapped function
      // rather than the anonymous class.
      override def toString: String = matcher.toString
    }

    train(new JavaTimeSeriesRDD(tsRDDLeft), new JavaTimeSeriesRDD(tsRDDRight), minSupport, maxPatternLength,
      sequenceMatcher, metadata.getOrElse(""), disablePeaks)
  }

  /**
   * Adds goodness to any DiscriminatorySubSequenceModel via implicit conversion; Serializable
   * because the model is captured in the Spark closures that score each series.
   */
  @SerialVersionUID(-8499713787526414411L)
  implicit class DiscriminatorySubSequenceModelFunctions[T]
  (discriminatorySubSequenceModel: DiscriminatorySubSequenceModel[T])
    extends Serializable {

    /**
     * Scores every left and right series with scoreF and classifies them at scoreThreshold.
     * Example: 10 left series with 7 scoring at or above the threshold and 20 right series with 4
     * at or above give tp=7, fp=3, tn=16, fn=4, precisionLeft=0.7, precisionRight=0.8,
     * falseAlarmRateLeft=4/11, falseAlarmRateRight=3/19, oddsBeforeScore=10/30 and
     * oddsAfterScore=7/11.
     */
    def goodness[KEY](tsRDDLeft: TimeSeriesRDD[KEY, ItemSet[T]],
                      tsRDDRight: TimeSeriesRDD[KEY, ItemSet[T]])
                     (scoreThreshold: Double,
                      scoreF: (DiscriminatorySubSequenceModel[T], ObservationCollection[ItemSet[T]]) => Double)
    : Goodness = {
      // get the scores on the left and the right
      val tsRDDLeftScores = tsRDDLeft.reduceSeries[Double](series => scoreF(discriminatorySubSequenceModel, series)).cache()
      // Both score RDDs are cached because each is counted three times below; without the cache
      // every count would rerun scoreF over all series.
      val tsRDDRightScores = tsRDDRight.reduceSeries[Double](series => scoreF(discriminatorySubSequenceModel, series)).cache()

      // tc and tnc are the numbers of scored series on each side, so tp+fp equals tc and tn+fn
      // equals tnc.
      val tc = tsRDDLeftScores.count()
      val tnc = tsRDDRightScores.count()
      val tp = tsRDDLeftScores.filter(_._2 >= scoreThreshold).count()
      val fp = tsRDDLeftScores.filter(_._2 < scoreThreshold).count()
      val tn = tsRDDRightScores.filter(_._2 < scoreThreshold).count()
      val fn = tsRDDRightScores.filter(_._2 >= scoreThreshold).count()
      tsRDDLeftScores.unpersist()
      tsRDDRightScores.unpersist()

      // These are Double divisions, so an empty side or zero denominators give NaN or Infinity
      // rather than throwing.
      val precisionLeft = tp.toDouble / tc
      val precisionRight = tn.toDouble / tnc
      val falseAlarmRateLeft = fn.toDouble / (tp + fn)
      val falseAlarmRateRight = fp.toDouble / (tn + fp)
      // oddsBeforeScore is the left share of all series, and oddsAfterScore is the left share
      // among series scored at or above the threshold.
      val oddsBeforeScore = tc.toDouble / (tc + tnc)
      val oddsAfterScore = tp.toDouble / (tp + fn)

      // get coverage from discriminatory model
      val statistics = if (discriminatorySubSequenceModel.discriminatorySubSequences.isEmpty) {
        // The explicit type annotation lets both branches of the if unify to Option[(Double,
        // Double)].
        None: Option[(Double, Double)]
      } else {
        // Coverage is read only from the first discriminatory subsequence in the model's list.
        Some {
          (
            discriminatorySubSequenceModel.discriminatorySubSequences.get(0).statistics.coverageLeft,
            discriminatorySubSequenceModel.discriminatorySubSequences.get(0).statistics.coverageRight
            )
        }
      }

      // -1.0 marks "no coverage available" when the model holds no subsequences.
      val coverageLeft = if (statistics.isDefined) statistics.get._1 else -1.0d
      val coverageRight = if (statistics.isDefined) statistics.get._2 else -1.0d

      // Argument order must match the Goodness constructor: four counts, then two precisions, two
      // false alarm rates, two odds values and two coverages.
      new Goodness(
        tp,
        fp,
        tn,
        fn,
        precisionLeft,
        precisionRight,
        falseAlarmRateLeft,
        falseAlarmRateRight,
        oddsBeforeScore,
        oddsAfterScore,
        coverageLeft,
        coverageRight
      )
    }

  }

  /**
   * Java overload with defaults of empty metadata and peaks disabled.
   */
  def train[K, ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     minSupport: java.lang.Double,
                     maxPatternLength: java.lang.Integer,
                     matcher: SequenceMatcher[ITEM])
  : DiscriminatorySubSequenceModel[ITEM] = {
    // Java callers cannot supply ClassTags, so placeholder tags satisfy the implicit parameters of
    // the downstream Scala calls.
    implicit val ktag: ClassTag[K] = fakeClassTag[K]
    implicit val vtag: ClassTag[ITEM] = fakeClassTag[ITEM]

    train(tsRDDLeft, tsRDDRight, minSupport, maxPatternLength, matcher, metadata = "", disablePeaks = true)
  }

  /**
   * Java overload with empty metadata and a caller-chosen disablePeaks.
   */
  def train[K, ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     minSupport: java.lang.Double,
                     maxPatternLength: java.lang.Integer,
                     matcher: SequenceMatcher[ITEM],
                     disablePeaks: Boolean)
  : DiscriminatorySubSequenceModel[ITEM] = {
    implicit val ktag: ClassTag[K] = fakeClassTag[K]
    implicit val vtag: ClassTag[ITEM] = fakeClassTag[ITEM]

    train(tsRDDLeft, tsRDDRight, minSupport, maxPatternLength, matcher, metadata = "", disablePeaks = disablePeaks)
  }

  /**
   * Core training: mines frequent subsequences on the left at minSupport, optionally computes
   * lifts and peaks across both sides, counts how many right series contain each sequence, then
   * packs every sequence with its statistics and position into a DiscriminatorySubSequenceModel.
   */
  def train[K, ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     minSupport: java.lang.Double,
                     maxPatternLength: java.lang.Integer,
                     matcher: SequenceMatcher[ITEM],
                     metadata: String,
                     disablePeaks: Boolean)
  : DiscriminatorySubSequenceModel[ITEM] = {
    implicit val ktag: ClassTag[K] = fakeClassTag[K]
    implicit val vtag: ClassTag[ITEM] = fakeClassTag[ITEM]

    // Left-side mining fixes which sequences the model can contain; the right side is only ever
    // measured against these.
    val lStats = FrequentSequenceMining.train(tsRDDLeft, minSupport, maxPatternLength, matcher)

    // The itemsets of each frequent sequence are the keys used by the lift, peak and binary count
    // helpers and by the lookups below.
    val jItemsets = lStats.frequentSubSequences.asScala.map(_.sequence.itemsets).asJava

    // With peaks disabled, both the lift map and the peaks stay null, so the Spark work of
    // getLiftLists is skipped and each statistics object receives a null lift list.
    val (liftsMap, peaks) = if (disablePeaks) {
      (null, null)
    } else {
      // Lifts compare how the same left-mined sequences occur on the left versus the right; peaks
      // are derived from those lift lists alone.
      val locLiftsMap = SequenceMiningUtils.getLiftLists(matcher, tsRDDLeft, tsRDDRight, jItemsets)
      // get peaks for all sequences.
      val peaks = SequenceMiningUtils.getSubSequencePeaks(locLiftsMap)
      (locLiftsMap, peaks)
    }

    // k,v map where v is the binary count of that sequence on the right
    val binaryCountRight = SequenceMiningUtils.binaryCount(tsRDDRight, jItemsets, matcher).collectAsMap()

    // calculate the size of the left and right
    val leftCount = tsRDDLeft.asTimeSeriesRDD.keys.length
    // leftCount and rightCount are the numbers of series on each side and become the denominators
    // inside DiscriminatorySubSequenceStatistics.
    val rightCount = tsRDDRight.asTimeSeriesRDD.keys.length

    // For each sequence, calculate right hand binary support
    val result = lStats.frequentSubSequences.asScala.map { keyVal =>
      // binaryMatchNormFrequency comes from the left mining statistics; the right-side count is
      // looked up in the map collected to the driver, keyed by the same itemsets.
      val sequence = keyVal.sequence
      val binaryMatchNormFrequency = keyVal.statistics.binaryMatchNormFrequency
      val binaryMatchCountRight = binaryCountRight.get(keyVal.sequence.itemsets)
      // Inter-arrival statistics are carried over unchanged from the left mining result.
      val interArrivalStatistics = keyVal.statistics.interArrivalStatistics
      (
        sequence,
        new DiscriminatorySubSequenceStatistics(leftCount, rightCount, binaryMatchNormFrequency, binaryMatchCountRight,
          interArrivalStatistics, if (liftsMap != null) liftsMap.get(keyVal.sequence.itemsets) else null)
      )
    }.zipWithIndex
      .map(v => new DiscriminatorySubSequence(v._1._1, v._1._2, v._2))

    // zipWithIndex above numbers the subsequences 0, 1, 2 in the order of the left mining result;
    // the model keeps that order, and its creation date is taken from the left mining statistics.
    new DiscriminatorySubSequenceModel(result.toList.asJava, peaks, matcher, minSupport, lStats.creationDate, metadata)
  }

  /**
   * Java bridge to the implicit goodness: converts both RDDs and adapts the
   * DiscriminatoryScoringFunction to a Scala function.
   */
  def goodness[KEY, ITEM](discriminatorySubSequenceModel: DiscriminatorySubSequenceModel[ITEM])
                         (tsRDDLeft: JavaTimeSeriesRDD[KEY, ItemSet[ITEM]],
                          tsRDDRight: JavaTimeSeriesRDD[KEY, ItemSet[ITEM]],
                          scoreThreshold: java.lang.Double,
                          scoreF: DiscriminatoryScoringFunction[ITEM])
  : Goodness = {
    implicit val ktag: ClassTag[KEY] = fakeClassTag[KEY]
    implicit val vtag: ClassTag[ITEM] = fakeClassTag[ITEM]

    // The call resolves through DiscriminatorySubSequenceModelFunctions, since the model type has
    // no goodness method of its own.
    discriminatorySubSequenceModel.goodness[KEY](tsRDDLeft.asTimeSeriesRDD, tsRDDRight.asTimeSeriesRDD)(scoreThreshold, (a,b) => scoreF.apply(a, b))
  }

  /**
   * Explore a range of minSupport values and return the model with the highest support that covers coverageThreshold %
   * of the input data.
   *
   * @param tsRDDLeft          left hand dataset (positively labelled)
   * @param tsRDDRight         right hand dataset (negatively labelled)
   * @param startMinSupport    starting minimum support
   * @param endMinSupport      finishing minimum support
   * @param decrement          decrementing support
   * @param coverageThreshold  the percentage of the left dataset that must be covered by the model
   * @param maxPatternLength   maximum pattern length
   * @param matcher            the sequence matcher
   * @param metadata           model metadata
   * @param directory          the directory where models will be saved (as they are discovered). This acts a poor mans
   *                           model database, at least giving the user some models to work with while they wait for
   *                           ones with lower support which might match the required coverage
   */
  def explore[K, ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                       tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                       startMinSupport: java.lang.Double,
                       endMinSupport: java.lang.Double,
                       decrement: java.lang.Double,
                       coverageThreshold: java.lang.Double,
                       maxPatternLength: java.lang.Integer,
                       matcher: SequenceMatcher[ITEM],
                       metadata: String,
                       directory: String)
  : DiscriminatorySubSequenceModel[ITEM] = {
    // Placeholder tags are needed because the Scala explore and train take context-bound
    // ClassTags.
    implicit val ktag: ClassTag[K] = fakeClassTag[K]
    implicit val vtag: ClassTag[ITEM] = fakeClassTag[ITEM]

    // Option(...) turns the Java matcher's null result into None, matching the Scala matcher
    // convention.
    val optModel = explore(tsRDDLeft.asTimeSeriesRDD, tsRDDRight.asTimeSeriesRDD)(
      startMinSupport, endMinSupport, decrement, coverageThreshold,
      maxPatternLength, (a, b) => Option(matcher.matches(a, b)), metadata = Option(metadata))(directory)

    // Java callers get null when no support level reached the coverage threshold.
    optModel.orNull
  }

  /**
   * Explore a range of minSupport values and return the model with the highest support that covers coverageThreshold %
   * of the input data.
   *
   * @param tsRDDLeft          left hand dataset (positively labelled)
   * @param tsRDDRight         right hand dataset (negatively labelled)
   * @param startMinSupport    starting minimum support
   * @param endMinSupport      finishing minimum support
   * @param decrement          decrementing support
   * @param coverageThreshold  the percentage of the left dataset that must be covered by the model
   * @param maxPatternLength   maximum pattern length
   * @param matcher            the sequence matcher
   * @param metadata           model metadata
   * @param directory          the directory where models will be saved (as they are discovered). This acts a poor mans
   *                           model database, at least giving the user some models to work with while they wait for
   *                           ones with lower support which might match the required coverage
   */
  def explore[K: ClassTag, ITEM: ClassTag](tsRDDLeft: TimeSeriesRDD[K, ItemSet[ITEM]],
                                           tsRDDRight: TimeSeriesRDD[K, ItemSet[ITEM]])
                                          (startMinSupport: Double,
                                           endMinSupport: Double = 0.0,
                                           decrement: Double,
                                           coverageThreshold: Double,
                                           maxPatternLength: Int,
                                           matcher: (ItemSetSequence[ITEM], ObservationCollection[ItemSet[ITEM]]) => Option[ObservationCollection[ItemSet[ITEM]]],
                                           metadata: Option[String] = None)
                                          (directory: String)
  : Option[DiscriminatorySubSequenceModel[ITEM]] = {
    // Stays None unless some trained model reaches the threshold; set at most once because the
    // loop breaks right after.
    var optModel: Option[DiscriminatorySubSequenceModel[ITEM]] = None

    // Support falls from startMinSupport by decrement, with endMinSupport excluded by until; for
    // example 0.5 to 0.1 by 0.1 trains at about 0.5, 0.4, 0.3 and 0.2. The first model meeting the
    // threshold is kept, so it is the highest support tried that qualifies.
    breakable {
      (startMinSupport until endMinSupport by (-1.0d * decrement)).foreach { minSupport =>
        println(s"running on model with min-support: $minSupport")
        // Every iteration trains from scratch on both RDDs, so each step costs a full mining run.
        val model : DiscriminatorySubSequenceModel[ITEM] = train(tsRDDLeft, tsRDDRight)(minSupport, maxPatternLength, matcher, metadata = metadata)

        // save the model
        if (SequenceMiningUtils.dirExists(directory)) {
          // The file name embeds the support value, so each support level tried writes its own
          // model file.
          model.save(SequenceMiningUtils.pathToOutputStream(s"$directory/$minSupport.model.json"))
          println(s"  model for min-support has finished training and has now been saved in $directory/$minSupport.model.json")
        } else {
          // The directory is checked only after the first model has trained, so a missing
          // directory fails after that training has already run.
          throw new IOException("directory does not exist, cannot save")
        }

        // does this model meet the requirements
        val leftMatches = tsRDDLeft.rdd.flatMap { kv =>
          val series = kv._2
          // A left series counts as covered if any subsequence of the model matches it.
          val hasMatch = model.discriminatorySubSequences.asScala.exists { dss =>
            matcher.apply(dss.sequence, series).isDefined
          }
          if (hasMatch) {
            // Emitting one element per covered series lets count() return the number of covered
            // left series.
            Iterable(1) // one entry per covered series
          } else {
            Iterable.empty // yield nothing
          }
        }.count()

        // Coverage is covered series over all left series; with an empty left RDD this is NaN, the
        // comparison is false and no model is chosen.
        val coverage = leftMatches / tsRDDLeft.rdd.count().toDouble
        println(s"  model coverage: $coverage")

        if (coverage >= coverageThreshold) {
          optModel = Some(model)
          // break leaves the breakable block, so lower supports are not trained once the threshold
          // is met.
          break
        }
      }
    }
    // None when every support tried fell short of coverageThreshold.
    optModel
  }

  /**
    * Compare the incremental lift obtained from adding freqSeq2 to freqSeq1, when applied to tsrdd1 vs tsrdd2
    * That is, calculate the incremental coverage obtained from applying the addition of freqseq2 to freqseq1 on tsrdd1,
    * and divide that by the incremental coverage  obtained from applying the addition of freqseq2 to freqseq1 on tsrdd2
    *
    * A high lift indicates that the incremental coverage from freqseq2 is higher when applied to tsrdd1, where as a ratio of
    * one or less indicates that the incremental coverage is more or equal when applied to tsrdd2
    *
    *
    * @param tsRDD1    time series rdd 1
    * @param tsRDD2    time series rdd 2
    * @param freqSeq1 base frequent sequence
    * @param freqSeq2 frequent sequence to add to base frequent sequence
    */
  def incrementalLift[K: ClassTag, V: ClassTag](tsRDD1: TimeSeriesRDD[K, ItemSet[V]],
                                                tsRDD2: TimeSeriesRDD[K, ItemSet[V]])
                                               (freqSeq1: Array[ItemSetSequence[V]],
                                                freqSeq2: Array[ItemSetSequence[V]],
                                                matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]])
  : Double = {
    // The same base and added sequences are measured on each RDD separately.
    val incrementalCoverage1 = FrequentSequenceMining.incrementalCoverage(tsRDD1, freqSeq1, freqSeq2, matcher)
    val incrementalCoverage2 = FrequentSequenceMining.incrementalCoverage(tsRDD2, freqSeq1, freqSeq2, matcher)
    // For instance an incremental coverage of 0.3 on the first RDD and 0.1 on the second yields a
    // lift of 3.
    incrementalCoverage1 / incrementalCoverage2
  }

  /**
    * Compare the incremental lift obtained from adding freqSeq2 to freqSeq1, when applied to tsrdd1 vs tsrdd2
    * That is, calculate the incremental coverage obtained from applying the addition of freqseq2 to freqseq1 on tsrdd1,
    * and divide that by the incremental coverage  obtained from applying the addition of freqseq2 to freqseq1 on tsrdd2
    *
    * A high lift indicates that the incremental coverage from freqseq2 is higher when applied to tsrdd1, where as a ratio of
    * one or less indicates that the incremental coverage is more or equal when applied to tsrdd2
    *
    *
    * @param tsRDD1    time series rdd 1
    * @param tsRDD2    time series rdd 2
    * @param freqSeq1 base frequent sequence
    * @param freqSeq2 frequent sequence to add to base frequent sequence
    */
  def incrementalLift[K, V](tsRDD1: JavaTimeSeriesRDD[K, ItemSet[V]],
                            tsRDD2: JavaTimeSeriesRDD[K, ItemSet[V]])
                           (freqSeq1: JList[ItemSetSequence[V]],
                            freqSeq2: JList[ItemSetSequence[V]],
                            sequenceMatcher: SequenceMatcher[V])
  : java.lang.Double = {
    // Placeholder tags satisfy the context bounds of the Scala incrementalLift.
    implicit val ktag: ClassTag[K] = fakeClassTag[K]
    implicit val vtag: ClassTag[V] = fakeClassTag[V]

    // The Java lists become arrays, and the matcher's null result becomes None.
    incrementalLift(tsRDD1.asTimeSeriesRDD, tsRDD2.asTimeSeriesRDD)(freqSeq1.asScala.toArray, freqSeq2.asScala.toArray, (x, y) => Option(sequenceMatcher.matches(x, y)))
  }

  /**
   * Using a discriminatory model and a time series rdd, create groups of sequences, where each group
   * is composed of time series which have a high intersection with each other.  Intersection is
   * defined as the number of time series that have any of the sequence in the respective groups.
   */
  def groupSequences[K: ClassTag, V: ClassTag](model: DiscriminatorySubSequenceModel[V])
                                              (tsRDD: TimeSeriesRDD[K, ItemSet[V]])
                                              (matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]],
                                               threshold: Double)
  : Array[DiscriminatorySubSequenceGroup[V]] = {
    // The Scala matcher is adapted with orNull so that None reaches the Java path as null, and the
    // Java list result is returned as an array.
    groupSequences[K, V](model, new JavaTimeSeriesRDD(tsRDD), new SequenceMatcher[V] {
      override def matches(x: ItemSetSequence[V], y: ObservationCollection[ItemSet[V]]): ObservationCollection[ItemSet[V]] = matcher(x, y).orNull
    }, threshold).asScala.toArray
  }

  /**
   *
   * @param model the discriminatory sequence model
   * @param tsRDD the time series rdd to measure intersection on
   * @param matcher the sequence matcher used to find sequence in time series
   * @param threshold the threshold above which sequences will be considered intersecting
   * @tparam K rdd key type
   * @tparam V time series value type
   */
  def groupSequences[K,V](model:DiscriminatorySubSequenceModel[V],
                          tsRDD:JavaTimeSeriesRDD[K, ItemSet[V]],
                          matcher:SequenceMatcher[V],
                          threshold:java.lang.Double):JList[DiscriminatorySubSequenceGroup[V]] = {
    // Placeholder tags satisfy whatever implicit tags groupSequencesInModel needs.
    implicit val ktag: ClassTag[K] = fakeClassTag[K]
    implicit val vtag: ClassTag[V] = fakeClassTag[V]

    // Grouping and the intersection measure against threshold are done entirely by
    // groupSequencesInModel.
    SequenceMiningUtils.groupSequencesInModel(model, tsRDD, matcher, threshold)
  }

  // Make a fake class tag.
  private def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}
