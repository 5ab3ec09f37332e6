package com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java

import java.time.ZonedDateTime
import java.util

import com.ibm.research.time_series.core.constants.{Padding, ResultingTimeStamp}
import com.ibm.research.time_series.core.functions._
import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.timeseries.TimeSeries
import com.ibm.research.time_series.core.transform.{BinaryReducer, BinaryTransform, UnaryReducer, UnaryTransform}
import com.ibm.research.time_series.core.utils.{ObservationCollection, Segment}
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.CrossType.CrossType
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.{CrossType, TimeSeriesRDD}
import com.ibm.research.time_series.spark_timeseries_core.utils.FunctionConverterUtils
import java.util.concurrent.TimeUnit

import org.apache.spark.{Partition, TaskContext}
import org.apache.spark.annotation.Experimental
import org.apache.spark.api.java.{JavaPairRDD, JavaRDD}
import org.apache.spark.api.java.function.{Function => JFunction}

import scala.reflect.ClassTag

/**
  *
  * JavaTimeSeriesRDD is designed to better work with Java API
  *
  * It loosely keeps the same APIs with [[TimeSeriesRDD]] while
  * casting Scala Map and Seq (returned by [[TimeSeriesRDD]]) to its Java counterparts.
  *
  * To seamlessly manipulate time series from Java with clean syntax, users are strongly recommended
  * to convert lambda functions written in Java8 to the class defined in
  * [[com.ibm.research.time_series.core.functions]] if Scala's TimeSeriesRDD does not work.
  *
  */
class JavaTimeSeriesRDD[KEY, VALUE]
(private[this] val tsrdd: TimeSeriesRDD[KEY, VALUE])
(implicit override val kClassTag: ClassTag[KEY], val kClassTag2: ClassTag[VALUE])
  extends JavaPairRDD[KEY, ObservationCollection[VALUE]](tsrdd) {

  /**
   * This runs a Spark job and brings every key to the driver, but only on first access. The list
   * is then cached in this wrapper and is never refreshed. Each series row contributes one entry.
   */
  lazy val javaKeys : util.List[KEY] = {
    import scala.collection.JavaConverters._
    asTimeSeriesRDD.map {case(k, _) => k}.collect().toList.asJava
  }

  /**
   * This cast always succeeds because the constructor passes tsrdd to JavaPairRDD, and rdd is that
   * same instance. Every method reaches the Scala API through this value, so the superclass
   * constructor argument must stay tsrdd.
   */
  val asTimeSeriesRDD = rdd.asInstanceOf[TimeSeriesRDD[KEY, VALUE]]

  /**
    * Save this RDD as text file, using custom string representation for key.
    *
    * @param path
    * @param columnSeperator
    * @param keyToString
    */
  def saveTimeSeriesRDDAsTextFile(path: String, columnSeperator: String, valueSeperator: String, keyToString: JFunction[KEY, String]): Unit = {
    // The eta-expansion turns the Spark Java Function into a Scala function so it can be wrapped
    // in Some.
    val scalaKeyToString: KEY => String = keyToString.call _
    asTimeSeriesRDD.saveTimeSeriesRDDAsTextFile(path, columnSeperator, valueSeperator, Some(scalaKeyToString))
  }

  /**
    * Save this RDD as text file, using string representation of elements.
    */
  def saveTimeSeriesRDDAsTextFile(path: String, columnSeperator: String, valueSeperator: String) = asTimeSeriesRDD.saveTimeSeriesRDDAsTextFile(path, columnSeperator, valueSeperator)

  /**
    * Return the key-value pairs in this RDD to the master as a Map.
    */
  def collectAsJavaMap(): util.Map[KEY, ObservationCollection[VALUE]] = {
    // All series are brought to the driver, so the whole RDD must fit in driver memory.
    collectAsMap()
  }

  def printTimeSeriesRDD(): Unit = asTimeSeriesRDD.printTimeSeriesRDD()

  def collectSeries(key: KEY): ObservationCollection[VALUE] = asTimeSeriesRDD.collectSeries(key)

  /**
   * .ts unwraps the Scala wrapper so Java callers get the core TimeSeries type.
   */
  def collectTimeSeries(key: KEY): TimeSeries[VALUE] = asTimeSeriesRDD.collectTimeSeries(key).ts

  /**
    * Count the number of observations that return true for the given predicate.
    * The predicate is a function that takes in the value of an observation and returns a boolean.
    */
  def countOccurrences(f: FilterFunction[VALUE]): Int = asTimeSeriesRDD.countOccurrences(f.evaluate _)

  /**
    * Apply a UnaryTransform to all the series
    */
  def transformSeries[OUTPUT](unaryTransform: UnaryTransform[VALUE, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
    // The output element class cannot be known at runtime from Java, so the Object-based tag is
    // used.
    implicit val ctag: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, OUTPUT](asTimeSeriesRDD.transformSeries(unaryTransform))
  }

  /*
    * Apply BinaryTransform between two timeseries with same key
    */
  def transformSeries[VALUE2, OUTPUT](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                     (binaryTransform: BinaryTransform[VALUE, VALUE2, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
    // Both type parameters come from Java callers, so both tags are the Object-based placeholder.
    implicit val ctag2: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctagOutput: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, OUTPUT](asTimeSeriesRDD.transformSeries(timeSeriesRDD.asTimeSeriesRDD)(binaryTransform))
  }

  /*
    * Apply BinaryTransform between another time series (not in a RDD)
    */
  def transformSeries[VALUE2, OUTPUT](timeSeries: ObservationCollection[VALUE2])
                                     (binaryTransform: BinaryTransform[VALUE, VALUE2, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
    implicit val ctag2: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctagOutput: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, OUTPUT](asTimeSeriesRDD.transformSeries(timeSeries)(binaryTransform))
  }

  /**
    * Fill in missing data (NaN or None) with interpolation.
    */
  def interpolateSeries(period: Long, historySize: Integer, futureSize: Integer,
                        f: Interpolator[VALUE]): JavaTimeSeriesRDD[KEY,VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](asTimeSeriesRDD.interpolateSeries(period, historySize, futureSize,
      FunctionConverterUtils.toScalaInterpolate(f)))
  }

  /**
    * Return a [[TimeSeriesRDD]] containing only the elements that satisfy a predicate.
    * The predicate is a function that takes in the value of an observations and returns a boolean.
    */
  def filterSeriesValue(f: JFunction[VALUE, Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](asTimeSeriesRDD.filterSeriesValue(f.call))
  }

  /**
    * Return a [[TimeSeriesRDD]] containing only the elements that satisfy a predicate.
    * The predicate is a function that takes in an java [[ObservationCollection]].
    */
  def filterSeries(f: JFunction[ObservationCollection[VALUE], Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](asTimeSeriesRDD.filterSeries(f.call))
  }

  /**
    * Return a new TimeSeriesRDD containing only the elements that satisfy a predicate.
    */
  def filterSeriesByKey(predicate: JFunction[KEY, Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](asTimeSeriesRDD.filterSeriesByKey(predicate.call))
  }

  /**
    * Segment a collection of time series to sub-sequences.
    *
    * @param window Window size of each segment
    * @param step   The stride of moving. e.g. step = 1 means to move the window one element forward.
    *                  step = 2 means to move the window two elements forward.
    * @param enforceSize
    */
  def segmentSeries(window: Long, step: Long, enforceSize: Boolean):JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] =
    // The implicit ClassTags for KEY and VALUE needed by the conversion come from this instance's
    // kClassTag and kClassTag2 members.
    JavaTimeSeriesRDD.toSegmentTimeSeriesFunctions(new JavaTimeSeriesRDD[KEY, Segment[VALUE]](asTimeSeriesRDD.segmentSeries(window, step, enforceSize)))

  /**
   * The default stride is 1 and enforceSize is true when only window and step are given.
   */
  def segmentSeries(window: Long, step: Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = segmentSeries(window, step, enforceSize = true)

  /**
   * With only a window, the stride is 1 and enforceSize is true. For example, window = 3 on five
   * observations starts a segment at each of the first three positions.
   */
  def segmentSeries(window: Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = segmentSeries(window, 1, enforceSize = true)

  /**
    * Segment a collection of time series to sub-sequences.
    *
    * @param window The lookback window length for each sub sequence.
    * @param step   Spacing between each sub sequence.
    * @return
    */
  def segmentSeriesByTime(window: Long, step: Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] =
    // A two-argument call resolves to this overload and not to the five-parameter one. Scala
    // prefers alternatives that need no default arguments, so the defaulted overload is reached
    // only with three or more arguments. This one returns the segment-functions wrapper, using
    // inclusive = true, Padding.RIGHT and START_OF_WINDOW.
    JavaTimeSeriesRDD.toSegmentTimeSeriesFunctions(new JavaTimeSeriesRDD[KEY, Segment[VALUE]](asTimeSeriesRDD.segmentSeriesByTime(window, step,
      true, Padding.RIGHT, ResultingTimeStamp.START_OF_WINDOW)))

  /**
    * Segment a collection of time series to sub-sequences.
    *
    * @param window The lookback window length for each sub sequence.
    * @param step   Spacing between each sub sequence.
    * @param inclusive Whether we include the right end of a window.
    * @param padding The padding options for the left hand side of a time series.
    * @param timestampLocation The resulting time stamp location for the segment.
    * @return A new time series RDD where each time series consists of a collection of segments.
    */
  def segmentSeriesByTime(window: Long, step: Long,
                          inclusive: Boolean = true,
                          padding: Padding = Padding.RIGHT,
                          timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW):
                          // This overload returns a plain JavaTimeSeriesRDD of segments rather
                          // than the segment-functions wrapper.
                          JavaTimeSeriesRDD[KEY, Segment[VALUE]] =
    new JavaTimeSeriesRDD[KEY, Segment[VALUE]](
      asTimeSeriesRDD.segmentSeriesByTime(window, step, inclusive, padding, timestampLocation))

  /**
    * Segment a collection of time series based on an anchor function.
    *
    * @param f          The anchor function. Each anchor starts a new segment.
    * @param leftDelta  define the left boundary of a segment with respect to the anchor.
    *                   leftDelta = 2 means the left boundary is two time units before the anchor (included)
    * @param rightDelta define the right boundary of a sgment with respect to the anchor.
    *                   rightDelta = 3 means the right boundary is three time units after the anchor (included)
    * @return
    */
  def segmentSeriesByAnchor(f: FilterFunction[VALUE])(leftDelta: Long, rightDelta: Long): JavaTimeSeriesRDD[KEY, Segment[VALUE]] = {
    new JavaTimeSeriesRDD[KEY, Segment[VALUE]](asTimeSeriesRDD.segmentSeriesByAnchor(f.evaluate _)(leftDelta, rightDelta))
  }

  /*
    * Segment a collection of time series to sub-sequences, through a transformation and distribute
    * the segment using a different key. The distributed key is the original key plus the offset of a segment.
    */
  def segmentSeriesAndDistribute(segmentTransform: UnaryTransform[VALUE, Segment[VALUE]])
      : JavaTimeSeriesRDD[(KEY, Long), VALUE] = {
    new JavaTimeSeriesRDD[(KEY, Long), VALUE](asTimeSeriesRDD.segmentSeriesAndDistribute(segmentTransform))
  }

  /*
    * Segment a collection of time series to sub-sequences, using a java Function and distribute
    * the segment using a different key. The distributed key is the original key plus the offset of a segment.
    */
  def segmentSeriesAndDistribute(segmenter: JFunction[ObservationCollection[VALUE], Iterable[ObservationCollection[VALUE]]])
  : JavaTimeSeriesRDD[(KEY, Long), VALUE] = {

    // Iterable here is Scala's Iterable, not java.lang.Iterable. A Java segmenter must therefore
    // return a Scala collection.
    val segmentFunction = (segment: ObservationCollection[VALUE]) => segmenter.call(segment)

    new JavaTimeSeriesRDD[(KEY, Long), VALUE](asTimeSeriesRDD.segmentSeriesAndDistribute(segmentFunction))
  }

  /**
    * Applies a function to each value in this RDD.
    */
  def mapSeriesValue[OUTPUT](f: UnaryMapFunction[VALUE, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
    implicit val ctag: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, OUTPUT](asTimeSeriesRDD.mapSeriesValue(f.evaluate _))
  }

  /**
    * Applies a function to each observation in this RDD.
    */
  def mapSeriesObservation[OUTPUT](f: UnaryMapFunction[Observation[VALUE], Observation[OUTPUT]]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
    implicit val ctag: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, OUTPUT](asTimeSeriesRDD.mapSeriesObservation(f.evaluate _))
  }

  /**
    * Applies a function to each series in this RDD.
    */
  def mapSeries[VALUEOUT](f: JFunction[ObservationCollection[VALUE], ObservationCollection[VALUEOUT]]) : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.mapSeries(f.call _))
  }

  @Experimental
  def mapTimeSeries[VALUEOUT](f: JFunction[TimeSeries[VALUE], TimeSeries[VALUEOUT]]): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    // The Scala wrapper is unwrapped with .ts before the Java function sees it, and the result is
    // wrapped again in a ScalaTimeSeries.
    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.mapTimeSeries(ts => new ScalaTimeSeries[VALUEOUT](f.call(ts.ts))))
  }

  def mapSeriesWithKey[VALUEOUT](f: JFunction[(KEY, ObservationCollection[VALUE]), ObservationCollection[VALUEOUT]])
        : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    // The key and series are passed to the Java function as one Scala tuple.
    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.mapSeriesWithKey((k, x) => f.call((k, x))))
  }

  /**
    * Pairwise apply a binary transform over time series.
    *
    * If crossType == ALL (default), do a full cross join and apply the transform to each pair.
    * If crossType == LOWER_TRIANGULAR, only apply the transform if the left key is <= the right key
    * according to the Ordering defined by `compareFunction`. `compareFunction` must be given
    * whenever crossType is not ALL.
    *
    * `keyFilter` can be provided to filter out pairs of keys that should not be computed. This can be expressed
    * as a BinaryMapFunction that returns `true` if the transform should be kept. Any pair evaluating to `false`
    * will be removed. This is complementary to the [[CrossType.LOWER_TRIANGULAR]] filtering and will be applied regardless of crossType.
    *
    * The resulting TimeSeriesRDD contains the (key1, key2) tuples.
    */
  def pairWiseTransform[OUTPUT](binaryTransform: BinaryTransform[VALUE, VALUE, OUTPUT],
                                     crossType: CrossType = CrossType.ALL, compareFunction: BinaryMapFunction[KEY, KEY, Integer],
                                     keyFilter: BinaryMapFunction[KEY, KEY, Boolean]) : JavaTimeSeriesRDD[(KEY, KEY), OUTPUT] = {
    implicit val ctag: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    // This check must run before the ordering is built. For ALL the ordering is left null, so any
    // other cross type without a comparator would otherwise reach the Scala call with a null
    // ordering.
    if (crossType != CrossType.ALL && compareFunction == null) {
      throw new IllegalArgumentException("if cross type is specified, you must give an ordering")
    }

    // A null ordering is passed on only when crossType is ALL. Every other cross type gets an
    // Ordering backed by compareFunction.
    val ordering: Ordering[KEY] = if (crossType == CrossType.ALL) {
      null
    } else {
      new Ordering[KEY]() {
        // compareFunction returns a boxed Integer that is unboxed to Int here. It must therefore
        // never return null, or the comparison throws inside a Spark task.
        override def compare(x: KEY, y: KEY): Int = {
          compareFunction.evaluate(x, y)
        }
      }
    }

    // If no keyFilter is given, assume user wants to keep everything.
    val filtering = keyFilter match {
      case jfun if jfun != null => keyFilter
      case null => new BinaryMapFunction[KEY, KEY, Boolean]() {
        override def evaluate(t: KEY, u: KEY): Boolean = true
      }
    }

    new JavaTimeSeriesRDD[(KEY, KEY), OUTPUT](asTimeSeriesRDD.pairWiseTransform(binaryTransform, crossType,
      ordering, filtering.evaluate _))
  }

  /**
    * Returns a PairRDD for each key k and applies the given reducer function to each phenotype's values.
    */
  def reduceSeries[VALUEOUT](f: JFunction[ObservationCollection[VALUE], VALUEOUT]): JavaPairRDD[KEY, VALUEOUT] = {
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    // The Scala result is an RDD of pairs; it is wrapped twice to expose it as a JavaPairRDD
    // without copying data.
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(asTimeSeriesRDD.reduceSeries[VALUEOUT](f.call _)))
  }

  /**
    * Returns a PairRDD for each key k and applies the given reducer function to each pair
    * of series values.
    */
  def reduceSeries[VALUE2, VALUEOUT](otherTsRDD: JavaTimeSeriesRDD[KEY, VALUE2], f: BinaryMapFunction[ObservationCollection[VALUE],
    ObservationCollection[VALUE2],VALUEOUT]): JavaPairRDD[KEY, VALUEOUT] = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    // The other RDD is unwrapped to its Scala form so that both sides reach the same Scala
    // reduceSeries.
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(asTimeSeriesRDD.reduceSeries[VALUE2, VALUEOUT](otherTsRDD.asTimeSeriesRDD, f.evaluate _)))
  }

  /**
    * Returns a PairRDD for each key k and applies the given transform to each phenotype's values,
    * and reduce each output observation using its time stamp.
    * See also [[reduceByTimeStamp()]]
    *
    * This works under the assumption that each segment would expand memory in order to apply
    * a reducer function. By providing this function, we reduce the cost of both computation and memory
    * by avoid expanding the matrix.
    *
    * For example, to compute the hamming distance of two strings, the existing method uses the following
    * combiner to first create a n x m matrix of booleans for characters in the sequence,
    * where n and m are length of two sequences (joined). One then sums of all the elements
    * of the resulting matrix to find the hamming distance.
    *
    * This would work but would be extremely slow.
    *
    * Alternatively, one can provide a combiner function that just checks character in two strings
    * and returns a boolean value.
    *
    * Before,
    * sequence1 = Seq(A,B,C)
    * sequence2 = Seq(A,D,C).
    *
    * After,
    * sequence1.rdd.combine_inner_join_by_time(sequence2, (v1, v2) => v1 == v2).rdd.filter(v => v._2 == false).count()
    *
    * combined_inner_join_by_time(seq1, seq2)
    *  |_______|
    *   |__    |__
    *      |__   |__
    *      _|__
    *   __|  __|
    *  |   __|
    *  |__|
    *
    * reduceByTimeStamp
    *   __  __  __
    *  |  ||  ||  |
    *   |__||__||__
    *
    */
  def reduceSeries[VALUEOUT](unaryReducer: UnaryReducer[VALUE, VALUEOUT]): JavaPairRDD[KEY, VALUEOUT] = {
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(asTimeSeriesRDD.reduceSeries(unaryReducer)))
  }

  /**
    * Returns a PairRDD for each key k and applies the given transform to each pair
    * of series values, and reduce each output observation using its time stamp.
    * See also [[reduceByTimeStamp()]]
    */
  def reduceSeries[VALUE2, VALUEOUT](otherTsRDD: JavaTimeSeriesRDD[KEY, VALUE2],
                                     binaryReducer: BinaryReducer[VALUE, VALUE2, VALUEOUT]): JavaPairRDD[KEY, VALUEOUT] = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctag: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(asTimeSeriesRDD.reduceSeries(otherTsRDD.asTimeSeriesRDD)(binaryReducer)))
  }

  /**
    * Inner align with another TimeSeriesRDD.
    */
  def innerAlignSeries[VALUE2](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE2]): (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    val aligned = asTimeSeriesRDD.innerAlignSeries(timeSeriesRDD.asTimeSeriesRDD)
    (new JavaTimeSeriesRDD[KEY, VALUE](aligned._1), new JavaTimeSeriesRDD[KEY, VALUE2](aligned._2))
  }

  def innerJoinSeries[VALUE2, OUTPUT](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                      (combiner: BinaryMapFunction[VALUE, VALUE2, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val vtag2: ClassTag[OUTPUT] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, OUTPUT](asTimeSeriesRDD.innerJoinSeries(timeSeriesRDD.asTimeSeriesRDD)(combiner.evaluate _))
  }

  /**
    * Full align with another TimeSeriesRDD.
    */
  def fullAlignSeries[VALUE2]
  (tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
  (implicit historySize: Int = 0, futureSize: Int = 0,
   leftInterpolator: Interpolator[VALUE]=null, rightInterpolator: Interpolator[VALUE2]=null)
  : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {

    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    implicit val ktag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag

    // A null interpolator maps to None. Otherwise the Java Interpolator is wrapped as a Scala
    // function whose two observation iterables are turned into ObservationCollections with the
    // Observations helper.
    val lInt: Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE] =
      if (leftInterpolator != null) {
        // Both iterables are copied into a Seq before wrapping. They are then passed together with
        // the target timestamp in the same order the Scala side supplies them.
        val interpolateFunction = (h: Iterable[Observation[VALUE]], f: Iterable[Observation[VALUE]], ts: Long) => {
          leftInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }

        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE]]

    val rInt: Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2] =
      if (rightInterpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE2]], f: Iterable[Observation[VALUE2]], ts: Long) => {
          rightInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2]]

    // The aligned series come back with Option values. Below, None is turned into null so Java
    // callers see plain values; for example, a timestamp present only on the right yields a left
    // observation whose value is null.
    val aligned = asTimeSeriesRDD.fullAlignSeries(tsRDD.asTimeSeriesRDD)(historySize, futureSize,
      lInt, rInt)

    (new JavaTimeSeriesRDD[KEY, VALUE](aligned._1.mapSeriesValue(x=>x.getOrElse(null.asInstanceOf[VALUE]))),
      new JavaTimeSeriesRDD[KEY, VALUE2](aligned._2.mapSeriesValue(x=>x.getOrElse(null.asInstanceOf[VALUE2]))))
  }

  /**
    * Full outer join with another TimeSeriesRDD.
    */
  def fullJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                      (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                      (implicit historySize: Int = 0, futureSize: Int = 0,
                                       leftInterpolator: Interpolator[VALUE] = null,
                                       rightInterpolator: Interpolator[VALUE2] = null)
  : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val vtag2: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag

    // The Scala full join hands over Options for both sides. A missing side is passed to the Java
    // combiner as null, so combineF must accept a null for either argument.
    val combine = (t: Option[VALUE], t2: Option[VALUE2]) => {
      if (t.isEmpty) combineF.evaluate(null.asInstanceOf[VALUE], t2.get)
      else if (t2.isEmpty) combineF.evaluate(t.get, null.asInstanceOf[VALUE2])
      else combineF.evaluate(t.get, t2.get)
    }
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations
    val lInt: Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE] =
      if (leftInterpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE]], f: Iterable[Observation[VALUE]], ts: Long) => {
          leftInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }

        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE]]

    val rInt: Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2] =
      if (rightInterpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE2]], f: Iterable[Observation[VALUE2]], ts: Long) => {
          rightInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2]]

    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.fullJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(historySize, futureSize,
      lInt, rInt))
  }

  /**
    * Left align with another TimeSeriesRDD.
    */
  def leftAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                             (implicit historySize: Int = 0,
                              futureSize: Int = 0,
                              interpolator: Interpolator[VALUE2] = null)
  : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations
    val rInt: Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE2]], f: Iterable[Observation[VALUE2]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2]]

    // The left side keeps its own values, so only the right side, whose values are Options, is
    // unwrapped to null where no value exists.
    val aligned = asTimeSeriesRDD.leftAlignSeries(tsRDD.asTimeSeriesRDD)(historySize, futureSize, rInt)

    (new JavaTimeSeriesRDD[KEY, VALUE](aligned._1),
      new JavaTimeSeriesRDD[KEY, VALUE2](aligned._2.mapSeriesValue(x=>x.getOrElse(null.asInstanceOf[VALUE2]))))
  }

  def leftJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                      (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                      (implicit historySize: Int = 0,
                                       futureSize: Int = 0,
                                       interpolator: Interpolator[VALUE2] = null)
  : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val vtag2: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag

    // The left value is always present in a left join; only a missing right value reaches combineF
    // as null.
    val combine = (t: VALUE, t2: Option[VALUE2]) => {
      if (t2.isEmpty) combineF.evaluate(t, null.asInstanceOf[VALUE2])
      else combineF.evaluate(t, t2.get)
    }
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val rInt: Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE2]], f: Iterable[Observation[VALUE2]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2]]

    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.leftJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(historySize, futureSize, rInt))
  }

  /**
    * Right align with another TimeSeriesRDD.
    */
  def rightAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                              (implicit historySize: Int = 0, futureSize: Int = 0,
                               interpolator: Interpolator[VALUE] = null)
  : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag

    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val lInt: Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE]], f: Iterable[Observation[VALUE]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE]]
    // The right side keeps its own values, so only the left side is unwrapped, with a missing
    // value becoming null.
    val aligned = asTimeSeriesRDD.rightAlignSeries(tsRDD.asTimeSeriesRDD)(historySize, futureSize, lInt)

    (new JavaTimeSeriesRDD[KEY, VALUE](aligned._1.mapSeriesValue(x=>x.getOrElse(null.asInstanceOf[VALUE]))),
      new JavaTimeSeriesRDD[KEY, VALUE2](aligned._2))
  }

  def rightJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                       (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                       (implicit historySize: Int = 0,
                                        futureSize: Int = 0,
                                        interpolator: Interpolator[VALUE] = null)
  : JavaTimeSeriesRDD[KEY, VALUEOUT] = {

    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val vtag2: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag

    // The right value is always present; only a missing left value reaches combineF as null.
    val combine = (t: Option[VALUE], t2: VALUE2) => {
      if (t.isEmpty) combineF.evaluate(null.asInstanceOf[VALUE], t2)
      else combineF.evaluate(t.get, t2)
    }
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val lInt: Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE]], f: Iterable[Observation[VALUE]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE]]

    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.rightJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(historySize, futureSize, lInt))
  }

  def leftOuterAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                  (implicit historySize: Int = 0,
                                   futureSize: Int = 0,
                                   interpolator: Interpolator[VALUE2] = null)
  : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val rInt: Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE2]], f: Iterable[Observation[VALUE2]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2]]

    // As in leftAlignSeries, only the right side carries Options and is unwrapped to null.
    val aligned = asTimeSeriesRDD.leftOuterAlignSeries(tsRDD.asTimeSeriesRDD)(historySize, futureSize, rInt)

    (new JavaTimeSeriesRDD[KEY, VALUE](aligned._1),
      new JavaTimeSeriesRDD[KEY, VALUE2](aligned._2.mapSeriesValue(x=>x.getOrElse(null.asInstanceOf[VALUE2]))))
  }

  def leftOuterJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                           (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                           (implicit historySize: Int = 0,
                                            futureSize: Int = 0,
                                            interpolator: Interpolator[VALUE2] = null)
  : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val vtag2: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag

    // A missing right value is passed to combineF as null; the left value is always present.
    val combine = (t: VALUE, t2: Option[VALUE2]) => {
      if (t2.isEmpty) combineF.evaluate(t, null.asInstanceOf[VALUE2])
      else combineF.evaluate(t, t2.get)
    }
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val rInt: Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE2]], f: Iterable[Observation[VALUE2]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2]]

    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.leftOuterJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(historySize, futureSize, rInt))
  }

  def rightOuterAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                   (implicit historySize: Int = 0,
                                    futureSize: Int = 0,
                                    interpolator: Interpolator[VALUE] = null)
  : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val lInt: Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE]], f: Iterable[Observation[VALUE]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE]]

    // As in rightAlignSeries, only the left side carries Options and is unwrapped to null.
    val aligned = asTimeSeriesRDD.rightOuterAlignSeries(tsRDD.asTimeSeriesRDD)(historySize, futureSize, lInt)

    (new JavaTimeSeriesRDD[KEY, VALUE](aligned._1.mapSeriesValue(x=>x.getOrElse(null.asInstanceOf[VALUE]))),
      new JavaTimeSeriesRDD[KEY, VALUE2](aligned._2))
  }

  def rightOuterJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                            (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                            (implicit historySize: Int = 0,
                                             futureSize: Int = 0,
                                             interpolator: Interpolator[VALUE] = null)
  : JavaTimeSeriesRDD[KEY, VALUEOUT] = {

    implicit val vtag: ClassTag[VALUE2] = JavaTimeSeriesRDD.fakeClassTag
    implicit val vtag2: ClassTag[VALUEOUT] = JavaTimeSeriesRDD.fakeClassTag
    // A missing left value is passed to combineF as null; the right value is always present.
    val combine = (t: Option[VALUE], t2: VALUE2) => {
      if (t.isEmpty) combineF.evaluate(null.asInstanceOf[VALUE], t2)
      else combineF.evaluate(t.get, t2)
    }
    import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations

    val lInt: Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE] =
      if (interpolator != null) {
        val interpolateFunction = (h: Iterable[Observation[VALUE]], f: Iterable[Observation[VALUE]], ts: Long) => {
          interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts)
        }
        Some(interpolateFunction)
      }
      else None.asInstanceOf[Option[(Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE]]
    new JavaTimeSeriesRDD[KEY, VALUEOUT](asTimeSeriesRDD.rightOuterJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(historySize, futureSize, lInt))
  }

  def unionSeries(other: JavaTimeSeriesRDD[KEY, VALUE]): JavaTimeSeriesRDD[KEY,VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](asTimeSeriesRDD.unionSeries(other.asTimeSeriesRDD))
  }

  def forecastSeries(observationForecastingModel: ObservationForecastingModel[VALUE],
                     howFar: Long): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](this.asTimeSeriesRDD.forecastSeries(observationForecastingModel, howFar))
  }

  def forecastSeries(forecastModelMap: java.util.Map[KEY, ObservationForecastingModel[VALUE]],
                     howFar: Long): JavaTimeSeriesRDD[KEY, VALUE] = {
    import scala.collection.JavaConverters._
    // The Java map is copied entry by entry into an immutable Scala map. Later changes to
    // forecastModelMap do not reach the forecast.
    val scalaMap = Map.newBuilder[KEY, ObservationForecastingModel[VALUE]]
    for (entry <- forecastModelMap.asScala) {
      scalaMap += entry
    }
    new JavaTimeSeriesRDD[KEY, VALUE](this.asTimeSeriesRDD.forecastSeries(scalaMap.result(), howFar))
  }

  def sliceSeries(start: Long, end: Long): JavaTimeSeriesRDD[KEY, VALUE] ={
    new JavaTimeSeriesRDD[KEY, VALUE](this.asTimeSeriesRDD.sliceSeries(start, end))
  }

  def sliceSeries(start: ZonedDateTime, end: ZonedDateTime, timeUnit: TimeUnit): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](this.asTimeSeriesRDD.sliceSeries(start, end, timeUnit))
  }

  def filter(f: JFunction[(KEY, ObservationCollection[VALUE]), Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD[KEY, VALUE](this.asTimeSeriesRDD.filter(f.call _))
  }

  /**
   * The Scala partition iterator is exposed as a lazy Java view. Iterating it drives the
   * underlying computation, and nothing is materialised in advance.
   */
  def compute(split: Partition, context: TaskContext): util.Iterator[(KEY, ObservationCollection[VALUE])] = {
    import scala.collection.JavaConverters._
    asTimeSeriesRDD.compute(split, context).asJava
  }
}

/**
 * The companion is Serializable so it can be referenced from closures that Spark ships to
 * executors.
 */
object JavaTimeSeriesRDD extends Serializable {

  /**
   * This is implicit, so in Scala code a JavaTimeSeriesRDD of segments gains the segment functions
   * without an explicit call.
   */
  implicit def toSegmentTimeSeriesFunctions[K, V]
  (tsRDD: JavaTimeSeriesRDD[K, Segment[V]])
  (implicit ktag: ClassTag[K], vtag: ClassTag[V]): JavaSegmentTimeSeriesRDDFunctions[K, V] =
    new JavaSegmentTimeSeriesRDDFunctions(tsRDD)

  /**
   * The Java pair RDD is unwrapped to its Scala RDD before being grouped into series. The key and
   * value tags are placeholders because Java callers cannot supply them.
   */
  def fromObservations[KEY, VALUE](javaRDD: JavaPairRDD[KEY, Observation[VALUE]]):JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val keyTag: ClassTag[KEY] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctag: ClassTag[VALUE] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUE](TimeSeriesRDD.fromObservations[KEY, VALUE](org.apache.spark.api.java.JavaPairRDD.toRDD[KEY, Observation[VALUE]](javaRDD)))
  }

  /**
   * combineFunction is wrapped in Some and handed to the Scala builder together with the
   * observations.
   */
  def fromObservations[KEY, VALUE](javaRDD: JavaPairRDD[KEY, Observation[VALUE]],
                                   combineFunction: BinaryMapFunction[VALUE, VALUE, VALUE]):JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val keyTag: ClassTag[KEY] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctag: ClassTag[VALUE] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUE](TimeSeriesRDD.fromObservations[KEY, VALUE](
      org.apache.spark.api.java.JavaPairRDD.toRDD[KEY, Observation[VALUE]](javaRDD), combineFunction = Some(combineFunction.evaluate _)))
  }

  /**
    * Creates a JavaTimeSeriesRDD from a JavaPairRDD of series and a ZonedDateTime.
    */
  def fromJavaPairRDD[KEY, VALUE](zonedDateTime: ZonedDateTime,
                                 seriesRDD: JavaPairRDD[KEY, ObservationCollection[VALUE]]):JavaTimeSeriesRDD[KEY, VALUE] = {
    // Key and value tags are placeholders here as well; the Java pair RDD is passed through with
    // the ZonedDateTime unchanged.
    implicit val keyTag: ClassTag[KEY] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctag: ClassTag[VALUE] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUE](TimeSeriesRDD.fromJavaPairRDD(zonedDateTime, seriesRDD))
  }

  /**
    * Creates a JavaTimeSeriesRDD from a JavaPairRDD of series.
    *
    */
  def fromJavaPairRDD[KEY, VALUE](seriesRDD: JavaPairRDD[KEY, ObservationCollection[VALUE]]
                                  ):JavaTimeSeriesRDD[KEY, VALUE] = {
    // Same as the overload above, but without a ZonedDateTime.
    implicit val keyTag: ClassTag[KEY] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ctag: ClassTag[VALUE] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUE](TimeSeriesRDD.fromJavaPairRDD(seriesRDD))
  }

    /**
      * Creates a TimeSeriesRDD from a DataFrame.
      *
      * @param df DataFrame with Timestamp, Key, and Value columns
      */
  def fromDataFrame[KEY <: Comparable[KEY], VALUE](df: org.apache.spark.sql.DataFrame,
                                       tsCol: String,
                                       keyCol: String,
                                       valueCol: String
                                            ): JavaTimeSeriesRDD[KEY, VALUE] = {
    // The value and key types are chosen by the caller and cannot be checked against the DataFrame
    // columns at compile time.
    implicit val ctag: ClassTag[VALUE] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ktag: ClassTag[KEY] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUE](TimeSeriesRDD.fromDataFrame(df, tsCol, keyCol, valueCol))
  }

  /**
   * The key must be both Comparable and Serializable, and the value Serializable. Each Dataset row
   * is a (key, timestamp, value) triple.
   */
  def fromDataset[KEY <: Comparable[KEY] with java.io.Serializable, VALUE <: java.io.Serializable](ds: org.apache.spark.sql.Dataset[(KEY, Long, VALUE)]
                                                                                                  ): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val ctag: ClassTag[VALUE] = JavaTimeSeriesRDD.fakeClassTag
    implicit val ktag: ClassTag[KEY] = JavaTimeSeriesRDD.fakeClassTag
    new JavaTimeSeriesRDD[KEY, VALUE](TimeSeriesRDD.fromDataset(ds))
  }

  /**
   * Java callers cannot supply Scala ClassTags, so every wrapper method builds one here. The tag's
   * runtime class is Object, so any array Spark creates from it is an Object[] and not an array of
   * the element type. This is harmless while elements are only treated as references, but it would
   * break any step that relies on the real runtime class.
   */
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

  protected object JoinType extends Enumeration {
    type JoinType = Value
    val Full, Inner, Left, Right, LeftOuter, RightOuter, None = Value
  }

}
