package com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.discriminatory_mining

import java.io.IOException
import java.time.LocalDateTime

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.ml.sequence_mining.containers.{DiscriminatorySubSequenceGroup, DiscriminatorySubSequenceModel, Goodness, ItemSet, ItemSetSequence}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD
import com.ibm.research.time_series.ml.sequence_mining.functions.{DiscriminatoryScoringFunction, SequenceMatcher}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.sequence_mining.{SequenceMining, SequenceMiningUtils}

import scala.util.control.Breaks.{break, breakable}
import scala.collection.JavaConverters._
import scala.reflect.ClassTag

object DiscriminatorySequenceMining {

  @SerialVersionUID(-8499713787526414411L)
  implicit class DiscriminatorySubSequenceModelFunctions[T](discriminatorySubSequenceModel: DiscriminatorySubSequenceModel[T]) extends Serializable {
    def goodness[KEY](tsRDDLeft: TimeSeriesRDD[KEY, ItemSet[T]], tsRDDRight: TimeSeriesRDD[KEY, ItemSet[T]] )
                     (scoreThreshold: Double, scoreF: (DiscriminatorySubSequenceModel[T], ObservationCollection[ItemSet[T]]) => Double ) : Goodness = {
      // Both score RDDs are cached because each is counted three times below.
      val tsRDDLeftScores = tsRDDLeft.reduceSeries(scoreF(discriminatorySubSequenceModel, _)).cache()
      val tsRDDRightScores = tsRDDRight.reduceSeries(scoreF(discriminatorySubSequenceModel, _)).cache()

      val tc = tsRDDLeftScores.count()
      val tnc = tsRDDRightScores.count()

      // A score exactly equal to the threshold counts as a positive on either side. This means tp
      // + fp = tc and tn + fn = tnc.
      val tp = tsRDDLeftScores.filter(_._2 >= scoreThreshold).count()
      val fp = tsRDDLeftScores.filter(_._2 < scoreThreshold).count()
      val tn = tsRDDRightScores.filter(_._2 < scoreThreshold).count()
      val fn = tsRDDRightScores.filter(_._2 >= scoreThreshold).count()
      tsRDDLeftScores.unpersist()
      tsRDDRightScores.unpersist()

      // An empty side gives 0/0 = NaN. For example, tc = 10 and tp = 8 give 0.8.
      val precisionLeft = tp.toDouble / tc.toDouble
      val precisionRight = tn.toDouble / tnc.toDouble

      // This is always 1 - oddsAfterScore when tp + fn > 0. For example, tp = 8 and fn = 2 give
      // 0.2 here and 0.8 below.
      val falseAlarmRateLeft = fn.toDouble / (tp.toDouble + fn.toDouble)
      val falseAlarmRateRight = fp.toDouble / (tn.toDouble + fp.toDouble)

      // The left share of all series, for example 10 left and 30 right give 0.25.
      val oddsBeforeScore =  tc.toDouble / (tc.toDouble + tnc.toDouble)
      val oddsAfterScore = tp.toDouble / (tp.toDouble + fn.toDouble)

      // Coverage is taken from the first sequence's statistics only.
      val statistics =
        if(discriminatorySubSequenceModel.discriminatorySubSequences.isEmpty){
          None
        }else {
          Some((discriminatorySubSequenceModel.discriminatorySubSequences.get(0).statistics.coverageLeft,
            discriminatorySubSequenceModel.discriminatorySubSequences.get(0).statistics.coverageRight))
        }

      // -1.0 marks an empty model, which has no coverage to report.
      val coverageLeft =
        if(statistics.isDefined){
          statistics.get._1
        }else{
          -1.0
        }

      val coverageRight =
        if(statistics.isDefined){
          statistics.get._2
        }else{
          -1.0
        }

      new Goodness(tp,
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
        coverageRight)
    }

  }

  def goodness[KEY, ITEM](discriminatorySubSequenceModel: DiscriminatorySubSequenceModel[ITEM])
                                      (tsRDDLeft: JavaTimeSeriesRDD[KEY, ItemSet[ITEM]],
                                       tsRDDRight: JavaTimeSeriesRDD[KEY, ItemSet[ITEM]],
                                       scoreThreshold: java.lang.Double,
                                       scoreF: DiscriminatoryScoringFunction[ITEM] ) : Goodness = {
    implicit val kTag: ClassTag[KEY] = fakeClassTag[KEY]
    implicit val vTag: ClassTag[ITEM] = fakeClassTag[ITEM]
    // Adapts the Java scoring interface to the Scala function that the implicit goodness expects.
    discriminatorySubSequenceModel.goodness(tsRDDLeft.asTimeSeriesRDD,
      tsRDDRight.asTimeSeriesRDD)(scoreThreshold, scoreF.apply(_, _) )
  }

  def explore[K: ClassTag,ITEM:ClassTag](tsRDDLeft: TimeSeriesRDD[K, ItemSet[ITEM]], tsRDDRight: TimeSeriesRDD[K, ItemSet[ITEM]])
                               (startMinSupport: Double,
                                endMinSupport: Double = 0.0,
                                decrement: Double,
                                coverageThreshold: Double,
                                maxPatternLength: Int,
                                matcher: (ItemSetSequence[ITEM], ObservationCollection[ItemSet[ITEM]]) => Option[ObservationCollection[ItemSet[ITEM]]],
                                metadata: Option[String] = None)
                               (directory: String): Option[DiscriminatorySubSequenceModel[ITEM]] = {

    /* explores different support levels */
    var optModel: Option[DiscriminatorySubSequenceModel[ITEM]] = None
    breakable {
      // Walks support downward from startMinSupport. endMinSupport is excluded, so start 0.5, end
      // 0.2 and decrement 0.1 try 0.5, 0.4 and 0.3. A zero decrement makes the range constructor
      // throw, and a negative one yields no iterations when start is above end.
      for(minSupport <- startMinSupport until endMinSupport by -decrement){
        println(s"running on model with min-support: $minSupport")
        val model = train(tsRDDLeft, tsRDDRight)(minSupport, maxPatternLength, matcher, metadata)

        /* if the directory exists, save the model */
        if(SequenceMiningUtils.dirExists(directory)) {
          // Every support level tried is saved, including levels later rejected for low coverage.
          // The file name is the Double's text form, for example "0.4.model.json".
          model.save(SequenceMiningUtils.pathToOutputStream(s"$directory/$minSupport.model.json"))
          println(s"  model for min-support has finished training and has now been saved in $directory/$minSupport.model.json")
        }else{
          throw new IOException("directory does not exist, cannot save")
        }

        /* compute coverage of model */
        val leftMatches = tsRDDLeft.flatMap( kv => {
          val series = kv._2
          val hasMatch = model.discriminatorySubSequences.asScala.exists(dss => matcher(dss.sequence, series).isDefined)
          if(hasMatch) Iterable(1) else Iterable.empty
        }).count()
        // The share of left series covered, for example 30 matched of 40 gives 0.75. An empty left
        // RDD gives 0/0 = NaN, which never passes the threshold, so the loop keeps going.
        val coverage = leftMatches.toDouble / tsRDDLeft.count().toDouble

        println(s"  model coverage: $coverage")
        // The first, and so the highest, support that reaches the threshold wins. If none does,
        // the result stays None.
        if(coverage >= coverageThreshold) {
          optModel = Some(model)
          break
        }
      }
    }
    optModel
  }

  def explore[K, ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                        tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                        startMinSupport: java.lang.Double,
                        endMinSupport: java.lang.Double,
                        decrement: java.lang.Double,
                        coverageThreshold: java.lang.Double,
                        maxPatternLength: java.lang.Integer,
                        matcher: SequenceMatcher[ITEM],
                        metadata: String,
                        directory: String): DiscriminatorySubSequenceModel[ITEM] = {
    implicit val kTag: ClassTag[K] = fakeClassTag[K]
    implicit val vTag: ClassTag[ITEM] = fakeClassTag[ITEM]
    val optModel = explore(tsRDDLeft.asTimeSeriesRDD, tsRDDRight.asTimeSeriesRDD)(
      startMinSupport, endMinSupport, decrement, coverageThreshold, maxPatternLength, (x,y ) => Option(matcher.matches(x,y)), Option(metadata))(directory)
    // Java callers get null instead of None when no support level reached the coverage threshold.
    if(optModel.isDefined) optModel.get else null
  }

  def train[K: ClassTag,ITEM: ClassTag](tsRDDLeft: TimeSeriesRDD[K, ItemSet[ITEM]], tsRDDRight: TimeSeriesRDD[K, ItemSet[ITEM]])
                             (minSupport: Double,
                              maxPatternLength: Int,
                              matcher: (ItemSetSequence[ITEM], ObservationCollection[ItemSet[ITEM]]) => Option[ObservationCollection[ItemSet[ITEM]]],
                              metadata: Option[String] = None): DiscriminatorySubSequenceModel[ITEM] = {
    // The Scala matcher is wrapped back into a SequenceMatcher that returns null for None, the
    // inverse of the Java-side adaptation. Absent metadata is stored as "".
    new DiscriminatorySubSequenceModel[ITEM](SequenceMining.discriminatorySubSequences(tsRDDLeft, tsRDDRight)(minSupport, maxPatternLength, matcher).toJavaRDD().collect(),
      new SequenceMatcher[ITEM] {
        override def matches(itemSetSequence: ItemSetSequence[ITEM], observationCollection: ObservationCollection[ItemSet[ITEM]]): ObservationCollection[ItemSet[ITEM]] =
          matcher(itemSetSequence, observationCollection).orNull
      },
      minSupport,
      LocalDateTime.now(),
      metadata.getOrElse(""))
  }

  def train[K,ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     minSupport: java.lang.Double,
                     maxPatternLength: java.lang.Integer,
                     matcher: SequenceMatcher[ITEM],
                     metadata: String) : DiscriminatorySubSequenceModel[ITEM] = {
    implicit val kTag: ClassTag[K] = fakeClassTag[K]
    implicit val vTag: ClassTag[ITEM] = fakeClassTag[ITEM]
    // Unlike the Java explore, metadata is passed here as given, so a null reaches the model
    // unchanged.
    new DiscriminatorySubSequenceModel[ITEM](SequenceMining.discriminatorySubSequences(tsRDDLeft, tsRDDRight)(minSupport, maxPatternLength, matcher).collect(),
      matcher,
      minSupport,
      LocalDateTime.now(),
      metadata)
  }

  def train[K,ITEM](tsRDDLeft: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     tsRDDRight: JavaTimeSeriesRDD[K, ItemSet[ITEM]],
                     minSupport: java.lang.Double,
                     maxPatternLength: java.lang.Integer,
                     matcher: SequenceMatcher[ITEM]) : DiscriminatorySubSequenceModel[ITEM] = {
    implicit val kTag: ClassTag[K] = fakeClassTag[K]
    implicit val vTag: ClassTag[ITEM] = fakeClassTag[ITEM]
    // The overload without metadata stores "".
    train(tsRDDLeft, tsRDDRight, minSupport, maxPatternLength, matcher, "")
  }

  /**
    * Computes the lift incrementally for two multivariate timeseries RDDs based on a set of given sequences.
    * The difference between lift and incremental-lift is that each series is only matched against its own type, left with left and right to right.
    * @param tsRDD1 the first multivariate timeseries RDD
    * @param tsRDD2 the second multivariate timeseries RDD
    * @param matcher a matcher which reduces a list of sequences against a specific series
    * @tparam K the class type of the key
    * @tparam V the class type of the item in the itemset sequence
    * @return the incremental-lift value
    */
  def incrementalLift[K: ClassTag, V: ClassTag](tsRDD1: TimeSeriesRDD[K, ItemSet[V]], tsRDD2: TimeSeriesRDD[K, ItemSet[V]])
                                               (freqSeq1: Array[ItemSetSequence[V]], freqSeq2: Array[ItemSetSequence[V]], matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]]): Double = {
    SequenceMining.incrementalLift(tsRDD1, tsRDD2)(freqSeq1, freqSeq2, matcher)
  }

  /**
    * Computes the lift incrementally for two multivariate timeseries RDDs based on a set of given sequences.
    * The difference between lift and incremental-lift is that each series is only matched against its own type, left with left and right to right.
    * @param tsRDD1 the first multivariate timeseries RDD
    * @param tsRDD2 the second multivariate timeseries RDD
    * @param sequenceMatcher a matcher which reduces a list of sequences against a specific series
    * @tparam K the class type of the key
    * @tparam V the class type of the item in the itemset sequence
    * @return the incremental-lift value
    */
  def incrementalLift[K, V](tsRDD1: JavaTimeSeriesRDD[K, ItemSet[V]], tsRDD2: JavaTimeSeriesRDD[K, ItemSet[V]])
                           (freqSeq1: java.util.List[ItemSetSequence[V]], freqSeq2: java.util.List[ItemSetSequence[V]], sequenceMatcher: SequenceMatcher[V]): java.lang.Double = {
    implicit val kTag: ClassTag[K] = fakeClassTag[K]
    implicit val vTag: ClassTag[V] = fakeClassTag[V]
    // Matcher nulls become None, as in the other Java adapters.
    incrementalLift(tsRDD1.asTimeSeriesRDD, tsRDD2.asTimeSeriesRDD)
                   (freqSeq1.asScala.toArray, freqSeq2.asScala.toArray, (x,y) => Option(sequenceMatcher.matches(x,y)))
  }

  /**
    * Groups the model sequences based on its coverage on a given dataset.
    * This is done as post-processing step after the model mining.
    * @param model the discriminatory model
    * @param tsRDD the dataset on which the model sequences grouping is based
    * @param matcher a matcher matching a sequence to a given series
    * @param threshold the minimum jaccard threshold to assign a sequence to a family
    * @tparam K the class type of the key
    * @tparam V the class type of the item in the itemset sequence
    * @return a list of grouped sequences where each group is a family of sequences
    */
  def groupSequences[K:ClassTag, V:ClassTag](model: DiscriminatorySubSequenceModel[V])
                                            (tsRDD: TimeSeriesRDD[K,ItemSet[V]])
                                            (matcher: (ItemSetSequence[V], ObservationCollection[ItemSet[V]]) => Option[ObservationCollection[ItemSet[V]]],
                                             threshold: Double): Array[DiscriminatorySubSequenceGroup[V]] = {
    // The Scala variant delegates to the Java one and maps None back to null for it.
    groupSequences(model, new JavaTimeSeriesRDD[K,ItemSet[V]](tsRDD), new SequenceMatcher[V] {
      override def matches(x: ItemSetSequence[V], y: ObservationCollection[ItemSet[V]]): ObservationCollection[ItemSet[V]] =
        matcher(x,y).orNull
    }, threshold).asScala.toArray
  }

  /**
    * Groups the model sequences based on its coverage on a given dataset.
    * This is done as post-processing step after the model mining.
    * @param model the discriminatory model
    * @param tsRDD the dataset on which the model sequences grouping is based
    * @param matcher a matcher matching a sequence to a given series
    * @param threshold the minimum jaccard threshold to assign a sequence to a family
    * @tparam K the class type of the key
    * @tparam V the class type of the item in the itemset sequence
    * @return a list of grouped sequences where each group is a family of sequences
    */
  def groupSequences[K, V](model: DiscriminatorySubSequenceModel[V],
                           tsRDD: JavaTimeSeriesRDD[K,ItemSet[V]],
                           matcher: SequenceMatcher[V],
                           threshold: java.lang.Double): java.util.List[DiscriminatorySubSequenceGroup[V]] = {
    implicit val kTag: ClassTag[K] = fakeClassTag[K]
    implicit val vTag: ClassTag[V] = fakeClassTag[V]
    SequenceMiningUtils.groupSequencesInModel(model, tsRDD, matcher, threshold)
  }

  /**
   * Java callers cannot supply ClassTags, so this casts the AnyRef tag to any T. Arrays built from
   * it are Object arrays, which is enough here because generic values are erased to references at
   * runtime.
   */
  private def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

}
