package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import java.io.{File, PrintWriter}
import java.nio.charset.Charset
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

import com.ibm.research.time_series.core.constants.{Padding, ResultingTimeStamp}
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.core_transforms.map.{MapTransformers => MT}
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits
import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.core.scala_api.utils.Implicits.TimeSeries
import com.ibm.research.time_series.core.transform._
import com.ibm.research.time_series.core.utils.{ObservationCollection, Segment}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor.Period.Period
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor.TimeStampType
import com.ibm.research.time_series.spark_timeseries_core.utils.FunctionConverterUtils
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation
import org.apache.spark.annotation.Experimental
import org.apache.spark.api.java.JavaPairRDD
import org.apache.spark.rdd.RDD
import org.apache.spark.sql._
import org.apache.spark.{HashPartitioner, Partition, Partitioner, TaskContext}

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
  * Main API interface for time series spark. A TimeSeriesRDD is an extension of a [[RDD]] of type [KEY, ObservationCollection].
  * This makes it possible to impose transformations and actions on the underlying collection of observations.
  *
  * Therefore, a TimeSeriesRDD consists of records of Key - value pairs. Values are [[ObservationCollection]]s.
  * These are essentially an [[Iterable]] collection of [[Observation]]s which optionally has an ordering.
  * Keys need to be Serializable.
  *
  * Users can optionally provide a [[TimeFactor]], which is used for resolving datetime information for long series,
  * and for filtering operations.
  *
  * Operations that can be done on TimeSeriesRDDs broadly falls under following categories:
  *
  * Join operations:
  *
  * These operations are used to align two different RDDs so that they can be combined into a single RDD.
  * To have a reasonable computation, these joins ideally should not result in a shuffle.
  * In order to prevent a shuffle, you need to be sure that your two RDDs are partitioned on the same key.
  *
  * User can chose from various join techniques that we offer including innerJoin, fullJoin, leftJoin, and
  * rightJoin.
  *
  * join functions require a binary transform between the two joined series. We also have
  * some predefined join functions that we define under [[com.ibm.research.time_series.core.core_transforms.join]] package.
  *
  * Note that outer joins require more information since they may introduce null values into created Observations. In
  * particular left/right based joins require a direction to impute. Also full outer based joins require two imputations
  * to impute both left and right hand side.
  *
  * Transformations:
  *
  * Transformations are used to alter the values in a time series. An example is to smooth the time series or
  * compute some features from our events.
  *
  * Transformations are highly customizable. At the most basic level, you can directly plug in
  * UnaryTransform[VALUE, VALUEOUT]
  * BinaryTransform[VALUE, VALUE2, VALUEOUT]
  * which are unary and binary operations between time series.
  *
  * We also have predefined transformation templates in MapTransformers and JoinTransformers which can be directly
  * be plugged to transform calls.
  *
  * @param timeFactor the time factor of this RDD
  * @param parent     the parent in RDD lineage
  * @param kClassTag  class tag of the keys
  * @param kClassTag2 class tag of the values
  * @tparam KEY   the type of the Key. Must be serializable
  * @tparam VALUE the type of the Value inside the ObservationCollection
  */
class TimeSeriesRDD[KEY, VALUE]
(
  private[this] val timeFactor: TimeFactor,
  private[this] val parent: RDD[(KEY, ObservationCollection[VALUE])]
)(implicit val kClassTag: ClassTag[KEY], val kClassTag2: ClassTag[VALUE])
  extends RDD[(KEY, ObservationCollection[VALUE])](parent) {

  import TimeSeriesRDD._

  /** The time factor of this [[TimeSeriesRDD]] */
  val tf = timeFactor

  /** Lists all the keys present in this TimeSeriesRDD. O(n) operation.*/
  lazy val keys: Array[KEY] = {
    // Lazy, so the collect job runs on first access and the array is then reused. A key occurring
    // in several records is listed once per record.
    parent.map(_._1).collect()
  }

  /** The [[ZonedDateTime]] of the time factor of this RDD. */
  val getZonedDateTime = timeFactor.getZonedDateTime

  /**
    * Saves the RDD into file system as a CSV file where the
    * entries in the observation collection is separation by a column separator, and inside each
    * observation, the delimiter for (Long) time and Value is given by valueSeparator.
    *
    * An example where separator columnSeparator = "," and valueSeparator="#" is as follows
    * A,(20#20.0),(40#40.0),(60#60.0),(80#80.0),(100#100.0)
    * B,(20#20.0),(40#40.0),(60#60.0),(80#80.0),(100#100.0)
    * C,(20#20.0),(40#40.0),(60#60.0),(80#80.0),(100#100.0)
    * D,(20#20.0),(40#40.0),(60#60.0),(80#80.0),(100#100.0)
    *
    * @param path            the location to save the RDD
    * @param columnSeperator column separator.
    * @param valueSeperator  delimiter to separate time and value pairs.
    * @param keyToString     optional KEY to String cast option for
    *                        keys with complicated types. If not specified uses toString function.
    */
  def saveTimeSeriesRDDAsTextFile(path: String, columnSeperator: String, valueSeperator: String,
                                  keyToString: Option[KEY => String] = None): Unit = {
    // Collects every series to the driver. The file is written through java.io.File, so path is on
    // the driver's local filesystem. If keys repeat, the map keeps one record per key.
    val map = collectAsMap()
    val pw = new PrintWriter(new File(path))
    map.foreach { entry =>
      val strBuilder = new mutable.StringBuilder()
      if (keyToString.isDefined) {
        strBuilder.append(keyToString.get(entry._1))
      } else {
        strBuilder.append(entry._1.toString)
      }
      strBuilder.append(columnSeperator)
      entry._2.asScala.foreach { obs =>
        strBuilder.append("(")
        strBuilder.append(obs.getTimestamp + valueSeperator + obs.getValue.toString)
        strBuilder.append(")")
        strBuilder.append(columnSeperator)
      }
      // Removes the trailing separator. "A,(20#20.0),(40#40.0)," becomes "A,(20#20.0),(40#40.0)".
      // For an empty series, the separator after the key is removed and only the key is written.
      val lastInd = strBuilder.lastIndexOf(columnSeperator)
      strBuilder.replace(lastInd, lastInd + columnSeperator.length, "")
      pw.write(strBuilder.toString() + "\n")
    }
    pw.close()
  }

  /** Convert this RDD to a Scala Map on the driver. */
  def collectAsMap(): scala.collection.immutable.Map[KEY, ObservationCollection[VALUE]] = {
    // If a key occurs in several records, the immutable map keeps the last one collected.
    val mapBuilder = scala.collection.immutable.Map.newBuilder[KEY, ObservationCollection[VALUE]]
    collect().foreach { record =>
      mapBuilder.+=((record._1, record._2))
    }
    mapBuilder.result()
  }

  /** Prints the time series to standard output. WARNING ! calls collect and brings everything to the driver. */
  def printTimeSeriesRDD() = {
    val map = collectAsMap()
    val sbAll = new mutable.StringBuilder()
    map.keys.foreach { elem =>
      val sbSeries = new mutable.StringBuilder()
      sbSeries.append(elem + " : ")
      map(elem).asScala.foreach { case (x) => sbSeries.append(x + ",") }
      // Drops the trailing comma. For an empty series it removes the space after the colon
      // instead, printing "A :".
      sbSeries.deleteCharAt(sbSeries.size - 1)
      sbAll.append(sbSeries + "\n")
    }
    println(sbAll.toString())
  }

  /**
    * Collects the observation series as a [[ObservationCollection]] with no regular time structure for a given key.
    * Note that this calls the filter method on the RDD and collects the first element on the driver so if your
    * KEY is not uniform or if the RDD is not collocated this can lead to performance problems.
    *
    * @param key the key of the series
    * @return The values of the series as [[ObservationCollection]]
    */
  def collectSeries(key: KEY): ObservationCollection[VALUE] = {
    // Spark's first() throws on an empty RDD, so an absent key raises an exception rather than
    // returning null. If a key occurs in several records, only the first one found is returned.
    this.filter(x => x._1 == key).first()._2
  }

  /**
    * Collects the observation series as a [[ScalaTimeSeries]] for a given key. Note that this calls the filter method
    * on the RDD and collects the first element on the driver so if your KEY is not uniform or if the RDD is not
    * collocated this can lead to performance problems.
    *
    * @param key the key of the series
    * @return The values of the series as [[ScalaTimeSeries]]
    */
  def collectTimeSeries(key: KEY): ScalaTimeSeries[VALUE] = {
    TimeSeries.fromObservations(collectSeries(key), false)
  }

  /**
    * Counts all the observations in this RDD that satisfies the given predicate.
    *
    * @param f the predicate to be satisfied
    * @return the number of occurrences
    */
  def countOccurrences(f: VALUE => Boolean): Int = {
    // The total is an Int, so counts above Int.MaxValue wrap around.
    this.filterSeriesValue(f)
      .reduceSeries((x: ObservationCollection[VALUE]) => x.size())
      .aggregate(0)((agg: Int, cur: (KEY, Int)) => agg + cur._2, (agg1: Int, agg2: Int) => agg1 + agg2)
  }

  /**
    * Applies transformations to the individual series of this TimeSeriesRDD. A series transformation should derive a
    * relationship between one observation and its neighborhood.
    *
    * A given series can be transformed into another series with a different type without any restrictions on the
    * return type. This makes it possible to window/segment time series, extract features and (possibly non-linear)
    * 1-to-1 temporal transformations.
    *
    * @param unaryTransform the transformation to apply. the transformation is applied to each series rather than
    *                       the whole TimeSeriesRDD.
    * @tparam VALUEOUT value of the returned TimeSeriesRDD
    * @return a TimeSeriesRDD with possible different type and different number of observations per series.
    */
  def transformSeries[VALUEOUT: ClassTag](unaryTransform: UnaryTransform[VALUE, VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // The time factor carries over unchanged, whatever the output value type.
    new TimeSeriesRDD(timeFactor, this.map { kt =>
      (kt._1, TransformFunctions.transformSeries(kt._2, unaryTransform))
    })
  }

  /**
    * Joins each series in this TimeSeriesRDD with the series of the same key in the given TimeSeriesRDD and then
    * applies a binary transform to each joined pair.
    *
    * @param timeSeriesRDD   the other RDD to join
    * @param binaryTransform the transformation to apply to the joined values.
    * @tparam VALUE2   the type to the values of the other RDD
    * @tparam VALUEOUT the return type of the transformation
    * @return a Timeseries rdd where the values are the result of transformation.
    */
  def transformSeries[VALUE2: ClassTag, VALUEOUT: ClassTag]
  (timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2])(binaryTransform: BinaryTransform[VALUE, VALUE2, VALUEOUT]):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    // JoinType.None bounds each pair to the overlap of the two series. Keys present in only one
    // RDD are dropped.
    joinRDDAndTransform(this, timeSeriesRDD, timeFactor)(JoinType.None, binaryTransform)
  }

  /**
    * Joins each series in this TimeSeriesRDD to an array in a pairwise manner and then
    * appends the result of a binary transform. This is a one to many join where all the series
    * in this TimeSeriesRDD is joined with the same array.
    *
    * Join bounds are given by [[JoinType.None]]:
    * i.e the overlapping time range of both series.
    *
    * @param timeSeries      a collection of Observations. Has to fit in the memory.
    * @param binaryTransform the transformation to apply to the joined values.
    * @tparam VALUE2   the type to the values of the array
    * @tparam VALUEOUT the return type of the transformation
    * @return a Timeseries rdd where the values are the result of transformation.
    */
  def transformSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](timeSeries: ObservationCollection[VALUE2])
                                                           (binaryTransform: BinaryTransform[VALUE, VALUE2, VALUEOUT]):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    // The array is captured in the mapSeries closure and serialized to every task, so it must fit
    // in memory on each executor.
    joinArrayAndTransform(this, timeSeries, timeFactor)(JoinType.None, binaryTransform)
  }

  /**
    * Applies a per series mapping defined by an interpolation function. An interpolation function depends on
    * a history size and a future size. It uses at most history size number of previous points and future size
    * number of future points to compute a synthetic observation for a given arbitrary time stamp.
    *
    * Series that have no more than historySize + futureSize observations are left unchanged.
    *
    * WARNING: There are no checks in place to actually make sure if the memory capacity criteria is met.
    *
    * @param period      the period between interpolated observations
    * @param historySize number of previous observations for constructing a new observation
    * @param futureSize  number of future observations for constructing a new observation
    * @param f           iterable of History observations, iterable of future observations and timestamp to interpolated observation
    * @return a TimeSeriesRDD where each series is equally spaced by period. May have more or less number of elements
    *         depending on the period.
    */
  def interpolateSeries(period: Long, historySize: Int, futureSize: Int,
                        f: (Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE): TimeSeriesRDD[KEY, VALUE] = {
    mapSeries { x =>
      // Series of at most historySize + futureSize observations are returned as they are. With
      // history 2 and future 1, a 3-point series is untouched and a 4-point series is
      // interpolated.
      if (x.size() > historySize + futureSize) {
        TimeSeries.fromObservations(x, false).interpolate(period, historySize, futureSize, Some(f)).collect()
      } else {
        x
      }
    }
  }

  /**
    * Filters the observations of each series by the given predicate on values.
    *
    * @param f the filtering predicate parameterized on values
    * @return a filtered RDD
    */
  def filterSeriesValue(f: VALUE => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    mapSeries { series =>
      TransformFunctions.transformSeries(series, MT.filter[VALUE](FunctionConverterUtils.predicateFunctionToJava(f)))
    }
  }

  /**
    * Filters the observations of each series by the given predicate on observations.
    *
    * @param f the filtering predicate parameterized on observations (timestamp and value pairs)
    * @return a filtered RDD
    */
  def filterSeriesObservation(f: Observation[VALUE] => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    mapSeries { series =>
      val collection = Implicits.Observations.empty[VALUE]()
      series.asScala.foreach { obs =>
        if (f(obs)) {
          collection.add(new Observation(obs))
        }
      }
      collection
    }
  }

  /**
    * Same as [[org.apache.spark.rdd.RDD.filter]] where the Key of the tuple
    * is filtered by the given function.
    *
    * @param predicate the filtering predicate parameterized on key
    * @return a filtered RDD
    */
  def filterSeriesByKey(predicate: (KEY) => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    this.filter((x: (KEY, ObservationCollection[VALUE])) => predicate(x._1))
  }

  /**
    * Same as [[org.apache.spark.rdd.RDD.filter]] where the Value of the tuple
    * is filtered by the given function.
    *
    * @param predicate the filtering predicate parameterized on observation collection
    * @return a filtered RDD
    */
  def filterSeries(predicate: (ObservationCollection[VALUE]) => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    this.filter((x: (KEY, ObservationCollection[VALUE])) => predicate(x._2))
  }

  /**
    * Segments each series in this TimeSeriesRDD into windows of given length. A segment is a collection
    * of sub series. This defines a one-to-many relationship between a given series and its segments.
    *
    * For each segment/window, each entry
    * contains a fix number of observations specified by the window length. Segmentation
    * creates a moving window of observations by sliding the segment one at a time.
    *
    * @param window the length of the window
    * @return a Timeseries whose entries are segments.
    */
  def segmentSeries(window: Long): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Step 1 with enforceSize: 5 observations and window 3 give segments starting at the 1st, 2nd
    // and 3rd observations; shorter tail windows are dropped.
    this.segmentSeries(window, 1, true)
  }

  /**
    * Segments each series in this TimeSeriesRDD into windows of given length and following windows
    * will be left shifted by the step size.
    *
    * For each segment/window, each entry
    * contains a fix number of observations specified by the window length. Segmentation
    * creates a moving window of observations by sliding the segment by given step size.
    *
    * @param window the length of the window
    * @param step   the step size for sliding the window
    * @return
    */
  def segmentSeries(window: Long, step: Long): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    this.segmentSeries(window, step, true)
  }

  /**
    * Segments each series in this TimeSeriesRDD into windows of given length and following windows
    * will be left shifted by the step size. If enforce size is set to true, smaller segments
    * will be dropped.
    *
    * For each segment/window, each entry
    * contains a fix number of observations specified by the window length. Segmentation
    * creates a moving window of observations by sliding the segment by given step size.
    *
    * @param window      the length of the window
    * @param step        the step size for sliding the window
    * @param enforceSize only return segments of window size exactly
    * @return
    */
  def segmentSeries(window: Long, step: Long, enforceSize: Boolean): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    this.mapSeries { observations =>
      TimeSeries.fromObservations(observations, false).segment(window, step, enforceSize).collect()
    }
  }

  /**
    *
    * Segments each series into windows of Segment[VALUE] given a window size, step size padding and padding type.
    *
    * The first window starts with the first observation and includes observation up unto the window size.
    * If start of each window will be moved by a step size and inclusive parameter is unset, the first observation will
    * be dropped from the window. If inclusive is set, all windows will include the observation in the beginning and the end
    * will be shifted.
    *
    * @param window size of the window.
    * @param step   step size to shift each window
    * @param inclusive if set all windows will include the observation in the beginning
    * @param padding For filling in missing values
    * @param timestampLocation timestamp to map the series specified by either the first index, last index, or the middle index.
    * @return a temporal segmentation of the given series into segments each of which has a timestamp
    *
    */
  def segmentSeriesByTime(window: Long, step: Long, inclusive: Boolean = true, padding: Padding = Padding.RIGHT,
                          timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW):
  TimeSeriesRDD[KEY, Segment[VALUE]] = {
    mapSeries { obs =>
      TimeSeries.fromObservations(obs, false).segmentByTime(window, step, inclusive, padding, timestampLocation).collect()
    }
  }

  /**
    * Segments each series into anchored windows given by the anchor function, left and right window size.
    *
    * For each point that satisfies the anchor condition, a segment is created around that observation with
    * the extent on each side determined by left and right window sizes.
    *
    * This is similar to [[segmentSeries]] but creates windows around interesting observations in the series.
    *
    * @param f           anchor function to determine if each observation is anchor
    * @param leftDelta  left window size
    * @param rightDelta right window size
    * @return
    */
  def segmentSeriesByAnchor(f: VALUE => Boolean)(leftDelta: Long, rightDelta: Long):
  TimeSeriesRDD[KEY, Segment[VALUE]] = {
    mapSeries { obs =>
      TimeSeries.fromObservations(obs, false).segmentByAnchor(f, leftDelta, rightDelta).collect()
    }
  }

  /**
    * Segments each series given a [[UnaryTransform]] that generates a Segment[VALUE]. Each resulting segment
    * becomes its own series in the returned RDD, keyed by the original KEY and the timestamp of the segment.
    *
    * Time windowing operation ideally requires a shuffle across a worker. This function avoids shuffle with
    * the assumption that there are many series rather than a few long series.
    *
    * The windowing function returns a series of Segment[VALUE]. These underlying segments in the series are
    * pulled into KEY and distributed across the cluster.
    *
    * @param segmentTransform windowing approach that returns a segment
    * @return
    */
  def segmentSeriesAndDistribute(segmentTransform: UnaryTransform[VALUE, Segment[VALUE]]):
  TimeSeriesRDD[(KEY, Long), VALUE] = {
    // Each segment becomes its own record keyed by (original key, segment timestamp). Two segments
    // of one series with the same timestamp produce duplicate keys. mapValues unwraps each Segment
    // to its observations.
    val flattenedRdd: RDD[((KEY, Long), ObservationCollection[VALUE])] = this.transformSeries(segmentTransform).flatMap {
      multiSeries =>
        val key: KEY = multiSeries._1
        val value: Iterable[((KEY, Long), Segment[VALUE])] = multiSeries._2.asScala.map {
          x =>
            ((key, x.getTimestamp), x.getValue)
        }
        value
    }.mapValues(_.observations)
    // fromRDD assigns a non-time time factor, so this RDD's time factor is not carried over.
    TimeSeriesRDD.fromRDD(flattenedRdd)
  }

  /**
    * Segments each series given a segmentation function that generates an Iterable of ObservationCollection[VALUE]
    * for the given ObservationCollection[VALUE]. Each segment receives the timestamp of its first observation
    * and becomes its own series in the returned RDD.
    *
    * Time windowing operation ideally requires a shuffle across a worker. This function avoids shuffle with
    * the assumption that there are many series rather than a few long series.
    *
    * @param segmenter windowing approach that generates windows. In the case of window size 1, use a map transform
    *                  to transform the VALUEs
    * @return
    */
  def segmentSeriesAndDistribute(segmenter: ObservationCollection[VALUE] =>
    Iterable[ObservationCollection[VALUE]]): TimeSeriesRDD[(KEY, Long), VALUE] = {
    val flattenedRdd: RDD[((KEY, Long), ObservationCollection[VALUE])] = this.mapValues(segmenter).flatMap {
      multiSeries =>
        val key = multiSeries._1
        val value = multiSeries._2.map { x =>
          ((key, x.first.getTimestamp), x)
        }
        value
    }
    // As with the other overload, the result gets a non-time time factor, not this RDD's.
    TimeSeriesRDD.fromRDD(flattenedRdd)
  }

  /**
    * Maps each value of each series by the provided function, keeping the timestamps.
    *
    * @param f the transformation to apply
    * @tparam OUTPUT the type of the returned values
    * @return
    */
  def mapSeriesValue[OUTPUT: ClassTag](f: (VALUE) => OUTPUT): TimeSeriesRDD[KEY, OUTPUT] = {
    mapSeries { series =>
      // getValues is restricted to the input's first and last timestamps, so the output spans the
      // same range. Each series must be non-empty, since first() and last() are read.
      val outputSeries = TimeSeries.fromObservations(series).map[OUTPUT](f)
      outputSeries.getValues(series.first().getTimestamp, series.last.getTimestamp)
    }
  }

  /**
    * Maps each observation of each series by the provided function.
    *
    * @param f the transformation to apply
    * @tparam OUTPUT the type of the returned values
    * @return
    */
  def mapSeriesObservation[OUTPUT: ClassTag](f: Observation[VALUE] => Observation[OUTPUT]): TimeSeriesRDD[KEY, OUTPUT] = {
    mapSeries { series =>
      // Same range restriction as mapSeriesValue: observations that f moves outside the input's
      // first and last timestamps are not returned. The input must be non-empty.
      val outputSeries = TimeSeries.fromObservations(series).mapObservation[OUTPUT](f)
      outputSeries.getValues(series.first().getTimestamp, series.last.getTimestamp)
    }
  }

  /**
    * Same as [[org.apache.spark.rdd.PairRDDFunctions.mapValues]] but returns a [[TimeSeriesRDD]].
    * The partitioner info is lost.
    *
    * @param f the function to act on series
    * @tparam VALUEOUT the type of the returned values
    * @return
    */
  def mapSeries[VALUEOUT: ClassTag](f: (ObservationCollection[VALUE]) => ObservationCollection[VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // map drops any partitioner, so a later join on key shuffles again. The time factor is kept.
    new TimeSeriesRDD[KEY, VALUEOUT](timeFactor, this.map { kt =>
      (kt._1, f(kt._2))
    })
  }

  /**
    * [Experimental] Same as [[mapSeries]] but the function acts on each series as a [[ScalaTimeSeries]].
    *
    * @param f the function to act on series
    * @tparam VALUEOUT the type of the returned values
    * @return
    */
  @Experimental
  def mapTimeSeries[VALUEOUT: ClassTag](f: ScalaTimeSeries[VALUE] => ScalaTimeSeries[VALUEOUT]):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    mapSeries { series =>
      f(Implicits.TimeSeries.fromObservations(series)).collect()
    }
  }

  /**
    * Same as [[mapSeries]] but the function also receives the KEY of each series.
    *
    * @param f the function to act on series. Each observation has KEY appended in it as well.
    * @tparam VALUEOUT the type of the returned values
    * @return
    */
  def mapSeriesWithKey[VALUEOUT: ClassTag](f: (KEY, ObservationCollection[VALUE]) => ObservationCollection[VALUEOUT]):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    new TimeSeriesRDD[KEY, VALUEOUT](timeFactor, this.map { ks =>
      (ks._1, f(ks._1, ks._2))
    })
  }

  /**
    * Generates pair-wise combinations of all time series in this TimeSeriesRDD, and transforms them a time series map
    * [(KEY x KEY), VALUEOUT]. This is useful for operations such pair-wise correlations and pair-wise causality tests.
    *
    * Each key is collected to the driver and joined with every series, so this might be an expensive operation.
    *
    * @param binaryTransform the transformation to apply to each pair
    * @param crossType       if set to upper or lower triangular, only a triangular part of the cross matrix will be computed.
    *                        If all is chosen, all cross entries will be computed.
    * @param ordering        ordering of the keys. Required if crossType is not ALL.
    * @param keyFilter       only pairs of keys satisfying this predicate are transformed
    * @tparam VALUEOUT return type of the binary transform
    * @return a Pair TimeSeriesRDD where the Key is a combination of source and target, and value is the result of the
    *         binary transform
    */
  def pairWiseTransform[VALUEOUT: ClassTag](binaryTransform: BinaryTransform[VALUE, VALUE, VALUEOUT],
                                            crossType: CrossType.CrossType = CrossType.ALL,
                                            ordering: Ordering[KEY] = null,
                                            keyFilter: (KEY, KEY) => Boolean = (x: KEY, y: KEY) => true):
  TimeSeriesRDD[(KEY, KEY), VALUEOUT] = {
    // LT, UT, SLT and SUT all call ordering, so a null ordering is rejected up front rather than
    // failing inside a task.
    if (crossType != CrossType.ALL && ordering == null) {
      throw new IllegalArgumentException("if cross type is specified, you must give an ordering")
    }
    val rddBuffer = new ArrayBuffer[RDD[((KEY, KEY), ObservationCollection[VALUEOUT])]]()
    // Caching matters because each key below runs a collectSeries job and adds another full scan
    // of this RDD to the union. With n keys there are n driver jobs and n² pair evaluations for
    // ALL: 100 keys give 10,000 pairs.
    this.cache()
    keys.foreach {
      keyI: KEY =>
        // The collected series i is captured by the flatMap closure and shipped to every task, so
        // each series must fit in driver and executor memory.
        val i = collectSeries(keyI)
        val current: RDD[((KEY, KEY), ObservationCollection[VALUEOUT])] = this.flatMap {
          j =>
            val keyJ: KEY = j._1
            val buffer = new ArrayBuffer[((KEY, KEY), ObservationCollection[VALUEOUT])]
            if (keyFilter(keyI, keyJ)) {
              if (crossType == CrossType.LT) {
                // LT and UT include the diagonal (gteq), while SLT and SUT are strict (gt). For
                // keys a < b: LT gives (a,a), (b,a), (b,b); UT gives (a,a), (a,b), (b,b); SLT
                // gives (b,a); SUT gives (a,b).
                if (ordering.gteq(keyI, keyJ)) {
                  buffer += (((keyI, keyJ), TransformFunctions.transformSeries(i, j._2, binaryTransform)))
                }
              } else if (crossType == CrossType.UT) {
                if (ordering.gteq(keyJ, keyI)) {
                  buffer += (((keyI, keyJ), TransformFunctions.transformSeries(i, j._2, binaryTransform)))
                }
              } else if (crossType == CrossType.SLT) {
                if (ordering.gt(keyI, keyJ)) {
                  buffer += (((keyI, keyJ), TransformFunctions.transformSeries(i, j._2, binaryTransform)))
                }
              } else if (crossType == CrossType.SUT) {
                if (ordering.gt(keyJ, keyI)) {
                  buffer += (((keyI, keyJ), TransformFunctions.transformSeries(i, j._2, binaryTransform)))
                }
              } else {
                buffer += (((keyI, keyJ), TransformFunctions.transformSeries(i, j._2, binaryTransform)))
              }
            }
            buffer.iterator
        }
        rddBuffer += current
    }
    this.unpersist()
    new TimeSeriesRDD[(KEY, KEY), VALUEOUT](timeFactor, sparkContext.union(rddBuffer))
  }

  /**
    * Reduces the [[ObservationCollection]] in series to a single value by the provided function. Same as mapSeries but
    * does not alter the KEY  and results in a [[RDD]] rather than a [[TimeSeriesRDD]].
    *
    * @param f   the reducer function
    * @tparam VALUEOUT the type of the returned value. May be an [[ObservationCollection]]
    * @return
    */
  def reduceSeries[VALUEOUT: ClassTag](f: ((ObservationCollection[VALUE]) => VALUEOUT)): RDD[(KEY, VALUEOUT)] = {
    map(x => (x._1, f(x._2)))
  }

  /**
    * Reduces two [[ObservationCollection]] in series to a single value by the provided function after an inner join
    * on Key. Same as mapSeries but results in a [[RDD]] rather than a [[TimeSeriesRDD]].
    *
    * @param otherTsRdd the other TimeSeriesRDD to join on key
    * @param f   the reducer function
    * @tparam VALUE2   the type of second observation collection
    * @tparam VALUEOUT the type of the returned value. May be an [[ObservationCollection]]
    * @return
    */
  def reduceSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](otherTsRdd: TimeSeriesRDD[KEY, VALUE2],
                                                         f: ((ObservationCollection[VALUE],
                                                           ObservationCollection[VALUE2]) => VALUEOUT)): RDD[(KEY, VALUEOUT)] = {

    // An inner join on key: keys present in only one RDD are missing from the result. Without a
    // shared partitioner the join shuffles.
    this.join(otherTsRdd).mapValues { seriesPair =>
      f(seriesPair._1, seriesPair._2)
    }
  }

  /**
    * Reduces observation collections in each series as [[Segment]]s to a single value by the provided function.
    * Same as mapSeries but  results in a [[RDD]] rather than a [[TimeSeriesRDD]].
    *
    * @param unaryReducer the reducer function that transforms a Segment[VALUE] to VALUEOUT
    * @tparam VALUEOUT the type of the returned value. May be an [[ObservationCollection]]
    * @return
    */
  def reduceSeries[VALUEOUT: ClassTag](unaryReducer: UnaryReducer[VALUE, VALUEOUT]): RDD[(KEY, VALUEOUT)] = {
    // The whole series is reduced as one Segment.
    reduceSeries({ series: ObservationCollection[VALUE] => unaryReducer.reduceSegment(Segment.fromSeries(series)) })
  }

  /**
    * Reduces two observation collections in each series as [[Segment]]s to a single value by the provided function
    * after an inner join on Key. Results in a [[RDD]] rather than a [[TimeSeriesRDD]].
    *
    * @param otherTsRdd    the other TimeSeriesRDD to join on key
    * @param binaryReducer the reducer function that transforms a Segment[VALUE] and a Segment[VALUE2] to VALUEOUT
    * @tparam VALUE2   the type of the values of the other TimeSeriesRDD
    * @tparam VALUEOUT the type of the returned value. May be an [[ObservationCollection]]
    * @return
    */
  def reduceSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](otherTsRdd: TimeSeriesRDD[KEY, VALUE2])(binaryReducer: BinaryReducer[VALUE, VALUE2, VALUEOUT]):
  RDD[(KEY, VALUEOUT)] = {
    this.join(otherTsRdd).mapValues { seriesPair =>
      binaryReducer.reduceSegment(Segment.fromSeries(seriesPair._1), Segment.fromSeries(seriesPair._2))
    }
  }

  /**
    * Align two time series together over a common time index by an inner join, thereby keeping only the
    * timestamps present in both series.
    *
    * @param timeSeriesRDD   right hand side to join
    * @return a pair of TimeSeriesRDDs aligned on time
    **/
  def innerAlignSeries[VALUE2](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2]):
  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, VALUE2]) = {
    // The AnyRef class tag is used because VALUE2 has no ClassTag bound on this method.
    implicit val vtag = fakeClassTag[VALUE2]
    // Both returned RDDs derive from joined, so the join is recomputed for each one unless the
    // caller caches the results.
    val joined = innerJoinSeries(timeSeriesRDD) { (x: VALUE, y: VALUE2) =>
      (x, y)
    }
    (joined.mapSeriesValue { x: (VALUE, VALUE2) => x._1 }, joined.mapSeriesValue { x: (VALUE, VALUE2) => x._2 })
  }

  /**
    * Join two time series together. In this case,
    * the inner join operation returns a new series of elements OUTPUT by first
    * having a combined series of tuple elements VALUE, VALUE2 and then applying a map operation.
    * In the case of inner joins, no imputation strategy is needed as both series have guaranteed measurements
    * for a given time stamp.
    *
    * @param timeSeriesRDD right hand side to join
    * @param combiner      combiner function that combines both sides into one.
    * @return a TimeSeriesRDD of (KEY, OUTPUT)
    **/
  def innerJoinSeries[VALUE2, OUTPUT](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2])
                                     (combiner: (VALUE, VALUE2) => OUTPUT): TimeSeriesRDD[KEY, OUTPUT] = {
    implicit val vtag = fakeClassTag[VALUE2]
    implicit val vtag2 = fakeClassTag[OUTPUT]
    // JoinType.Inner bounds the join by the left series' range, not by the overlap. Keeping only
    // timestamps present in both series is left to the innerJoin transform.
    val transform = JoinTransformers.innerJoin(TSFunctionUtils.bMapFunction(combiner))
    joinRDDAndTransform[KEY, VALUE, VALUE2, OUTPUT](this, timeSeriesRDD, timeFactor)(JoinType.Inner, transform)
  }

  /**
    * Align two time series together over a common time index by a full join. Missing values on either side
    * are imputed by the given interpolators, or left as None if no interpolator is given.
    * The two series has to have the same time factor.
    *
    * @param tsRDD   right hand side to join
    * @param historySize number of previous observations used by the interpolators
    * @param futureSize number of future observations used by the interpolators
    * @param leftInterpolator left interpolator to impute missing values for this TimeSeriesRDD.
    * @param rightInterpolator right interpolator to impute missing values for the given TimeSeriesRDD.
    * @return a pair of TimeSeriesRDDs aligned on time
    **/
  def fullAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                       (historySize: Int = 0,
                                        futureSize: Int = 0,
                                        leftInterpolator: Option[(Iterable[Observation[VALUE]],
                                          Iterable[Observation[VALUE]], Long) => VALUE] = None,
                                        rightInterpolator: Option[(Iterable[Observation[VALUE2]],
                                          Iterable[Observation[VALUE2]], Long) => VALUE2] = None):
  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    val joined = fullJoinSeries(tsRDD) { (x: Option[VALUE], y: Option[VALUE2]) => (x, y)
    }(historySize, futureSize, leftInterpolator, rightInterpolator)
    (joined.mapSeriesValue { x: (Option[VALUE], Option[VALUE2]) => x._1 }, joined.mapSeriesValue {
      _._2
    })
  }

  /**
    * Full join of two time series. Missing values on either side are imputed by the given interpolators,
    * or passed as None to the combiner if they are still missing.
    * The two series has to have the same time factor.
    *
    * @param tsRDD   right hand side to join
    * @param combine combiner. Note that since the join is an outer join, the inputs are wrapped in scala.Option to
    *                   allow for nulls.
    * @param historySize number of previous observations used by the interpolators
    * @param futureSize number of future observations used by the interpolators
    * @param leftInterpolator left interpolator to impute missing values for this TimeSeriesRDD.
    * @param rightInterpolator right interpolator to impute missing values for the given TimeSeriesRDD.
    * @return a TimeSeriesRDD of (KEY, VALUEOUT)
    **/
  def fullJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                                          (combine: (Option[VALUE], Option[VALUE2]) => VALUEOUT)
                                                          (historySize: Int = 0,
                                                           futureSize: Int = 0,
                                                           leftInterpolator: Option[(Iterable[Observation[VALUE]],
                                                             Iterable[Observation[VALUE]], Long) => VALUE] = None,
                                                           rightInterpolator: Option[(Iterable[Observation[VALUE2]],
                                                             Iterable[Observation[VALUE2]], Long) => VALUE2] = None):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    // A null on one side is read as a missing value and passed to combine as None. A user value
    // that is itself null is treated the same way.
    val javaCombine: (VALUE, VALUE2) => VALUEOUT = (t: VALUE, t2: VALUE2) =>
      if (t == null) {
        combine(None, Some(t2))
      } else if (t2 == null) {
        combine(Some(t), None)
      } else {
        val myValue: VALUE = t
        val myValue2: VALUE2 = t2
        combine(Some(myValue), Some(myValue2))
      }
    // without an interpolator, missing values stay null
    val lInt: (Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE =
      // The null returned here is what javaCombine turns into None, so combine sees None wherever
      // no interpolator filled a gap.
      if (leftInterpolator.isEmpty) {
        (history: Iterable[Observation[VALUE]], future: Iterable[Observation[VALUE]], ts: Long) => null.asInstanceOf[VALUE]
      } else {
        leftInterpolator.get
      }
    val rInt: (Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2 =
      if (rightInterpolator.isEmpty) {
        (history: Iterable[Observation[VALUE2]], future: Iterable[Observation[VALUE2]], ts: Long) => null.asInstanceOf[VALUE2]
      } else {
        rightInterpolator.get
      }
    val transform = JoinTransformers.fullJoin(FunctionConverterUtils.bMapFunctionToJava(javaCombine),
      historySize, futureSize,
      TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)),
      TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // Full bounds span both series: left 10..50 and right 30..80 join over 10..80.
    joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD, timeFactor)(JoinType.Full, transform)
  }

  /**
    * Align two time series together over the time index of the left hand side. Missing right hand side values
    * are imputed by the given interpolator, or left as None if no interpolator is given.
    *
    * The two series has to have the same time factor.
    *
    * @param tsRDD   right hand side to join
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator right interpolator to impute missing values for the given TimeSeriesRDD.
    * @return a pair of TimeSeriesRDDs aligned on time
    **/
  def leftAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                       (historySize: Int = 0,
                                        futureSize: Int = 0,
                                        interpolator: Option[(Iterable[Observation[VALUE2]],
                                          Iterable[Observation[VALUE2]], Long) => VALUE2] = None):
  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    val joined = leftJoinSeries(tsRDD) { (x: VALUE, y: Option[VALUE2]) => (x, y)
    }(historySize, futureSize, interpolator)
    (joined.mapSeriesValue { x: (VALUE, Option[VALUE2]) => x._1 }, joined.mapSeriesValue {
      _._2
    })
  }

  /**
    * Left join where if a right hand side element is missing where left hand is present, the right hand side
    * will be imputed using the interpolator.
    *
    * @param tsRDD   right hand side to join
    * @param combine combiner. Note that since the join is an outer join, the right input is wrapped in scala.Option to
    *                   allow for nulls.
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator right interpolator to impute missing values for the given TimeSeriesRDD.
    * @return a TimeSeriesRDD of (KEY, VALUEOUT)
    */
  def leftJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                                          (combine: (VALUE, Option[VALUE2]) => VALUEOUT)
                                                          (historySize: Int = 0,
                                                           futureSize: Int = 0,
                                                           interpolator: Option[(Iterable[Observation[VALUE2]],
                                                             Iterable[Observation[VALUE2]], Long) => VALUE2] = None):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    val javaCombine: (VALUE, VALUE2) => VALUEOUT = (t: VALUE, t2: VALUE2) =>
      if (t2 == null) {
        combine(t, None)
      } else {
        val myValue2: VALUE2 = t2
        combine(t, Some(myValue2))
      }
    val rInt: (Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2 =
      if (interpolator.isEmpty) {
        (history: Iterable[Observation[VALUE2]], future: Iterable[Observation[VALUE2]], ts: Long) => null.asInstanceOf[VALUE2]
      } else {
        interpolator.get
      }
    val transform = JoinTransformers.leftJoin(FunctionConverterUtils.bMapFunctionToJava(javaCombine),
      historySize, futureSize,
      TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // Left bounds are the left series' own range: left 10..50 and right 30..80 join over 10..50.
    joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD, timeFactor)(JoinType.Left, transform)
  }

  /**
    * Align two time series together over the time index of the right hand side. Missing left hand side values
    * are imputed by the given interpolator, or left as None if no interpolator is given.
    *
    * The two series has to have the same time factor.
    *
    * @param tsRDD right hand side to join
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator left interpolator to impute missing values for this TimeSeriesRDD.
    * @return a pair of TimeSeriesRDDs aligned on time
    **/
  def rightAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                        (historySize: Int = 0,
                                         futureSize: Int = 0,
                                         interpolator: Option[(Iterable[Observation[VALUE]],
                                           Iterable[Observation[VALUE]], Long) => VALUE] = None):
  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, VALUE2]) = {
    val joined = rightJoinSeries(tsRDD) { (x: Option[VALUE], y: VALUE2) => (x, y)
    }(historySize, futureSize, interpolator)
    (joined.mapSeriesValue { x: (Option[VALUE], VALUE2) => x._1 }, joined.mapSeriesValue {
      _._2
    })
  }

  /**
    * As opposed to left join, the right join imputes missing left hand side of the series.
    *
    * @param tsRDD   right hand side to join
    * @param combine combiner. Note that since the join is an outer join, the left input is wrapped in scala.Option to
    *                   allow for nulls.
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator left interpolator to impute missing values for this TimeSeriesRDD.
    * @return a TimeSeriesRDD of (KEY, VALUEOUT)
    */
  def rightJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                                           (combine: (Option[VALUE], VALUE2) => VALUEOUT)
                                                           (historySize: Int = 0,
                                                            futureSize: Int = 0,
                                                            interpolator: Option[(Iterable[Observation[VALUE]],
                                                              Iterable[Observation[VALUE]], Long) => VALUE] = None):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    val javaCombine: (VALUE, VALUE2) => VALUEOUT = (t: VALUE, t2: VALUE2) =>
      if (t == null) {
        combine(None, t2)
      } else {
        val myValue: VALUE = t
        combine(Some(myValue), t2)
      }
    val lInt: (Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE =
      if (interpolator.isEmpty) {
        (history: Iterable[Observation[VALUE]], future: Iterable[Observation[VALUE]], ts: Long) => null.asInstanceOf[VALUE]
      } else {
        interpolator.get
      }
    val transform = JoinTransformers.rightJoin(FunctionConverterUtils.bMapFunctionToJava(javaCombine),
      historySize, futureSize,
      TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)))
    // Right bounds are the right series' range: left 10..50 and right 30..80 join over 30..80.
    joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD, timeFactor)(JoinType.Right, transform)
  }

  /**
    * Align two time series together using a left outer join.
    *
    * @param tsRDD   right hand side to join
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator right interpolator to impute missing values for the given TimeSeriesRDD.
    * @return a pair of TimeSeriesRDDs aligned on time
    **/
  def leftOuterAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                            (historySize: Int = 0,
                                             futureSize: Int = 0,
                                             interpolator: Option[(Iterable[Observation[VALUE2]],
                                               Iterable[Observation[VALUE2]], Long) => VALUE2] = None):
  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    val joined = leftOuterJoinSeries(tsRDD) { (x: VALUE, y: Option[VALUE2]) => (x, y)
    }(historySize, futureSize, interpolator)
    (joined.mapSeriesValue { x: (VALUE, Option[VALUE2]) => x._1 }, joined.mapSeriesValue {
      _._2
    })
  }

  /**
    * Left outer join of two time series over the time range of the left hand side.
    *
    * @param tsRDD   right hand side to join
    * @param combine combiner. Note that since the join is an outer join, the right input is wrapped in scala.Option to
    *                   allow for nulls.
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator right interpolator to impute missing values for the given TimeSeriesRDD.
    * @return a TimeSeriesRDD of (KEY, VALUEOUT)
    */
  def leftOuterJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                                               (combine: (VALUE, Option[VALUE2]) => VALUEOUT)
                                                               (historySize: Int = 0,
                                                                futureSize: Int = 0,
                                                                interpolator: Option[(Iterable[Observation[VALUE2]],
                                                                  Iterable[Observation[VALUE2]], Long) => VALUE2] = None):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    val javaCombine: (VALUE, VALUE2) => VALUEOUT = (t: VALUE, t2: VALUE2) =>
      if (t2 == null) {
        combine(t, None)
      } else {
        val myValue2: VALUE2 = t2
        combine(t, Some(myValue2))
      }
    val rInt: (Iterable[Observation[VALUE2]], Iterable[Observation[VALUE2]], Long) => VALUE2 =
      if (interpolator.isEmpty) {
        (history: Iterable[Observation[VALUE2]], future: Iterable[Observation[VALUE2]], ts: Long) => null.asInstanceOf[VALUE2]
      } else {
        interpolator.get
      }
    val transform = JoinTransformers.leftOuterJoin(FunctionConverterUtils.bMapFunctionToJava(javaCombine),
      historySize, futureSize,
      TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // LeftOuter uses the same bounds as Left; any difference in output comes from the
    // leftOuterJoin transform.
    joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD, timeFactor)(JoinType.LeftOuter, transform)
  }

  /**
    * Align two time series together using a right outer join.
    *
    * @param tsRDD   right hand side to join
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator left interpolator to impute missing values for this TimeSeriesRDD.
    * @return a pair of TimeSeriesRDDs aligned on time
    **/
  def rightOuterAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                             (historySize: Int = 0,
                                              futureSize: Int = 0,
                                              interpolator: Option[(Iterable[Observation[VALUE]],
                                                Iterable[Observation[VALUE]], Long) => VALUE] = None):
  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, VALUE2]) = {
    val joined = rightOuterJoinSeries(tsRDD) { (x: Option[VALUE], y: VALUE2) => (x, y)
    }(historySize, futureSize, interpolator)
    (joined.mapSeriesValue { x: (Option[VALUE], VALUE2) => x._1 }, joined.mapSeriesValue {
      _._2
    })
  }

  /**
    * Right outer join of two time series over the time range of the right hand side.
    *
    * @param tsRDD   right hand side to join
    * @param combine combiner. Note that since the join is an outer join, the left input is wrapped in scala.Option to
    *                   allow for nulls.
    * @param historySize number of previous observations used by the interpolator
    * @param futureSize number of future observations used by the interpolator
    * @param interpolator left interpolator to impute missing values for this TimeSeriesRDD.
    * @return a TimeSeriesRDD of (KEY, VALUEOUT)
    */
  def rightOuterJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])
                                                                (combine: (Option[VALUE], VALUE2) => VALUEOUT)
                                                                (historySize: Int = 0,
                                                                 futureSize: Int = 0,
                                                                 interpolator: Option[(Iterable[Observation[VALUE]],
                                                                   Iterable[Observation[VALUE]], Long) => VALUE] = None):
  TimeSeriesRDD[KEY, VALUEOUT] = {
    val javaCombine: (VALUE, VALUE2) => VALUEOUT = (t: VALUE, t2: VALUE2) =>
      if (t == null) {
        combine(None, t2)
      } else {
        val myValue: VALUE = t
        combine(Some(myValue), t2)
      }
    val lInt: (Iterable[Observation[VALUE]], Iterable[Observation[VALUE]], Long) => VALUE =
      if (interpolator.isEmpty) {
        (history: Iterable[Observation[VALUE]], future: Iterable[Observation[VALUE]], ts: Long) => null.asInstanceOf[VALUE]
      } else {
        interpolator.get
      }
    val transform = JoinTransformers.rightOuterJoin(FunctionConverterUtils.bMapFunctionToJava(javaCombine),
      historySize, futureSize,
      TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)))
    // determineJoinBounds treats Right and RightOuter alike, so Right here still bounds the join
    // by the right series' first and last timestamps. The outer semantics come from the
    // rightOuterJoin transform.
    joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD, timeFactor)(JoinType.Right, transform)
  }

  /**
    * Union the elements of this TimeSeriesRDD with another TimeSeriesRDD. Can be used to fill in new time series
    * to an existing TimeSeriesRDD or to append new observations to an already present time series.
    *
    * @param other another TimeSeriesRDD with the same KEY and VALUE
    * @return A TimeSeriesRDD with all the time series from both RDDs.
    */
  def unionSeries(other: TimeSeriesRDD[KEY, VALUE]): TimeSeriesRDD[KEY, VALUE] = {
    val inner: RDD[(KEY, ObservationCollection[VALUE])] = this.join(other).map { x =>
      val key = x._1
      val sets = x._2
      val result = Implicits.Observations.empty[VALUE]()
      result.addAll(sets._1)
      result.addAll(sets._2)
      (key, result)
    }

    val fullOuter: RDD[(KEY, ObservationCollection[VALUE])] = this.fullOuterJoin(other).filter(x => x._2._1.isEmpty || x._2._2.isEmpty).map { x =>
      val key = x._1
      val sets = x._2
      val result = Implicits.Observations.empty[VALUE]()
      if (sets._1.isDefined) result.addAll(sets._1.get)
      if (sets._2.isDefined) result.addAll(sets._2.get)
      (key, result)
    }

    new TimeSeriesRDD[KEY, VALUE](timeFactor, inner.union(fullOuter))
  }

  /** Same as [[RDD.filter]] but returns a [[TimeSeriesRDD]] instead of [[RDD]]. */
  override def filter(f: ((KEY, ObservationCollection[VALUE])) => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    // Wrapping super.filter keeps the result a TimeSeriesRDD with the same time factor.
    new TimeSeriesRDD[KEY, VALUE](timeFactor, super.filter(f))
  }

  /**
    * Forecasts the series for a TimeSeriesRDD given an observation forecasting model
    *
    * @param observationForecastingModel the model for forecasting
    * @param howFar                      how far into the future one needs to forecast. Expressed as number of ticks into the future
    * @return a TimeSeriesRDD which is the original TimeSeriesRDD extended with the forecasted values.
    */
  def forecastSeries(observationForecastingModel: ObservationForecastingModel[VALUE],
                     howFar: Long): TimeSeriesRDD[KEY, VALUE] = {
    mapSeries { series =>
      TransformFunctions.forecastSeries(series, observationForecastingModel, howFar)
    }
  }

  /**
    * Forecasts the series for a TimeSeriesRDD given an observation forecasting model for each series.
    *
    * @param forecastingModelMap the model for forecasting for each key
    * @param howFar              how far into the future one needs to forecast. Expressed as number of ticks into the future
    * @return a TimeSeriesRDD which is the original TimeSeriesRDD extended with the forecasted values.
    */
  def forecastSeries(forecastingModelMap: Map[KEY, ObservationForecastingModel[VALUE]],
                     howFar: Long): TimeSeriesRDD[KEY, VALUE] = {
    mapSeriesWithKey { (key, series) =>
      // A key missing from forecastingModelMap throws NoSuchElementException inside the task. The
      // whole map is shipped with the closure.
      TransformFunctions.forecastSeries(series, forecastingModelMap(key), howFar)
    }
  }

  /**
    * Creates a new TimeSeriesRDD where each time series have values between start and end epochs.
    *
    * @param start epoch start (inclusive)
    * @param end   epoch end (inclusive)
    * @return a new TimeSeriesRDD with values between start and end
    */
  def sliceSeries(start: Long, end: Long): TimeSeriesRDD[KEY, VALUE] = {
    new TimeSeriesRDD[KEY, VALUE](timeFactor, mapSeries(rebaserTimeValue(start, end)))
  }

  /**
    * Creates a new TimeSeriesRDD where each time series have values between start and end date time.
    *
    * @param start    start (inclusive)
    * @param end      end (inclusive)
    * @param timeUnit the resolution of the time for comparison. Can be in milliseconds or in seconds for now.
    * @return a new TimeSeriesRDD with values between start and end
    */
  def sliceSeries(start: ZonedDateTime, end: ZonedDateTime, timeUnit: TimeUnit): TimeSeriesRDD[KEY, VALUE] = {
    // Both ends are converted with the same unit. Units other than SECONDS and MILLISECONDS are
    // read as milliseconds.
    sliceSeries(convertToEpoch(start, timeUnit), convertToEpoch(end, timeUnit))
  }

  /**
    * :: DeveloperAPI ::
    * Implemented by subclasses to compute a given partition.
    */
  override def compute(split: Partition, context: TaskContext): Iterator[(KEY, ObservationCollection[VALUE])] = {
    // This RDD only wraps its parent: partitions and records come straight from it. Because
    // partitioner is not overridden, a TimeSeriesRDD reports none even when the parent is
    // hash-partitioned. Key joins on it therefore shuffle.
    parent.iterator(split, context)
  }

  /**
    * Implemented by subclasses to return the set of partitions in this RDD. This method will only
    * be called once, so it is safe to implement a time-consuming computation in it.
    */
  override protected def getPartitions: Array[Partition] = parent.partitions

  /**
    * Converts this TimeSeriesRDD to a [[LongTimeSeriesRDD]] of (timestamp, value) pairs taken from all series.
    * The keys are dropped. This should be used carefully.
    *
    * @param timeFactor by default take the timefactor of this RDD. But can also be used to assign a new RDD.
    * @return a LongTimeSeriesRDD of all observations
    */
  @Experimental
  def toLongTimeSeriesRDD(timeFactor: TimeFactor = timeFactor): LongTimeSeriesRDD[VALUE] = {
    // Keys are dropped, so observations from different series that share a timestamp end up side
    // by side in the result.
    LongTimeSeriesRDD.rdd(timeFactor, this.flatMap(x => x._2.asScala.map(obs => (obs.getTimestamp, obs.getValue))))
  }

  /**
    * Calculates various statistics for each series in this TimeSeriesRDD.
    *
    * Time statistics: Statistics such as the maximum time difference, minimum time difference and average time
    * difference are always calculated.
    *
    * Double statistics: We calculate min, max, average and standard deviation on values if a function to convert
    * values to double is provided.
    *
    * Value statistics: We calculate statistics that requires the VALUE to be ordered. If an ordering is provided
    * we report min value and maximum value.
    *
    * @param extractDouble optional conversion of values to double
    * @param rankValues    optional ordering of the values
    * @return
    */
  @Experimental
  def toSeriesStatistics(extractDouble: Option[VALUE => Double] = None,
                         rankValues: Option[Ordering[VALUE]] = None): RDD[(KEY, TimeSeriesStatistics[VALUE])] = {
    this.mapValues {
      series =>
        //time
        val intervals: Array[Long] = series.asScala.sliding(2, 1).map(window => window.last.getTimestamp -
          window.head.getTimestamp).toArray
        // Multiplying by 1.0 makes the average a Double division: gaps 10 and 25 average 17.5, not
        // 17.
        val timeStatistics = Some(TimeSeriesStatistics.TimeStatistics(intervals.min, intervals.max, intervals.sum * 1.0 / intervals.length))
        //value basic statistics
        val seriesDoubles: Option[Array[Double]] = extractDouble.map(g => series.asScala.map(x => g(x.getValue)).toArray)
        val doubleStatistics =
          if (seriesDoubles.isDefined) {
            val min = seriesDoubles.get.min
            val max = seriesDoubles.get.max
            val average = seriesDoubles.get.sum / seriesDoubles.get.length
            // The commons-math StandardDeviation default is the bias-corrected (n - 1) form.
            // Values 2 and 4 give mean 3 and std about 1.414; a single value gives 0.
            val std = new StandardDeviation().evaluate(seriesDoubles.get)
            Some(TimeSeriesStatistics.DoubleStatistics(min, max, average, std))
          } else {
            None
          }
        //value ranks
        val valueStatistics =
          if (rankValues.isDefined) {
            val valSeries: Iterable[VALUE] = series.asScala.map(_.getValue)
            // min and max throw on an empty series; both use the supplied ordering rather than the
            // natural one.
            val min = valSeries.min(rankValues.get)
            val max = valSeries.max(rankValues.get)
            Some(TimeSeriesStatistics.ValueStatistics(min, max))
          } else {
            None
          }
        TimeSeriesStatistics(timeStatistics, doubleStatistics, valueStatistics)
    }
  }
}

object TimeSeriesRDD extends Serializable {

  /**
    * Create a TimeSeriesRDD from a [[JavaPairRDD]]. The resulting TimeSeriesRDD has a non-time time factor.
    *
    * @param zonedDateTime a Zoned date time (e.g java.time.ZonedDateTime.now())
    * @param seriesRDD     JavaPairRDD
    * @tparam KEY   the type of the Key. Must be serializable.
    * @tparam VALUE the type of the Value inside the ObservationCollection
    * @return TimeSeriesRDD
    */
  def fromJavaPairRDD[KEY: ClassTag, VALUE: ClassTag](zonedDateTime: ZonedDateTime, seriesRDD: JavaPairRDD[KEY, ObservationCollection[VALUE]]): TimeSeriesRDD[KEY, VALUE] = {
    val timeFactor = TimeFactor.nonTime(-1, -1)
    new TimeSeriesRDD[KEY, VALUE](timeFactor, seriesRDD.rdd)
  }

  /**
    * Create a TimeSeriesRDD from a [[JavaPairRDD]]. The resulting TimeSeriesRDD has a non-time time factor.
    *
    * @param seriesRDD  JavaPairRDD
    * @tparam KEY   the type of the Key. Must be serializable.
    * @tparam VALUE the type of the Value inside the ObservationCollection
    * @return TimeSeriesRDD
    */
  def fromJavaPairRDD[KEY: ClassTag, VALUE: ClassTag](seriesRDD: JavaPairRDD[KEY, ObservationCollection[VALUE]]): TimeSeriesRDD[KEY, VALUE] = {
    val timeFactor = TimeFactor.nonTime(-1, -1)
    new TimeSeriesRDD[KEY, VALUE](timeFactor, seriesRDD.rdd)
  }

  /**
    * Load a [[TimeSeriesRDD]] from csv file.
    * @param sparkSession spark session
    * @param path        location of the csv file
    * @param keyF        extracts the key from a row
    * @param timestampF  extracts the timestamp from a row
    * @param valueF      extracts the value from a row
    * @param filterF     optional filter applied to the rows
    * @param header      whether the file has a header line
    * @param delimiter   column delimiter
    * @param quote       quote character
    * @param escape      escape character
    * @param comment     comment character
    * @param parseMode   parse mode of the csv reader
    * @param parserLib   parser library of the csv reader
    * @param charset     charset of the file
    * @param inferSchema whether to infer the schema
    * @param nullValue   string representing null values
    * @return
    */
  def fromCSV[KEY, VALUE](sparkSession: SparkSession, path: String)
                         (keyF: Row => KEY, timestampF: Row => Long, valueF: Row => VALUE, filterF: Option[Row => Boolean] = None)
                         (implicit header: Boolean = false, delimiter: Character = ',', quote: Character = '"',
                          escape: Character = '\\', comment: Character = '#', parseMode: String = "PERMISSIVE",
                          parserLib: String = "COMMONS", charset: String = Charset.forName("UTF-8").name(),
                          inferSchema: Boolean = false, nullValue: String = ""): TimeSeriesRDD[KEY, VALUE] = {

    // KEY and VALUE carry no ClassTag bound here, so the AnyRef tag is used for both.
    implicit val ktag = fakeClassTag[KEY]
    implicit val vtag = fakeClassTag[VALUE]

    // The reader options come from implicit parameters. Any implicit Boolean, Character or String
    // in scope at the call site replaces every default of that type: one implicit String would
    // fill parseMode, parserLib, charset and nullValue alike.
    val csv: DataFrame = sparkSession.read.option("header", header).option("delimiter", delimiter.toString)
      .option("quote", quote.toString).option("escape", escape.toString).option("parseLib", parserLib)
      .option("mode", parseMode).option("charset", charset).option("inferSchema", inferSchema)
      .option("comment", comment.toString).option("nullValue", nullValue).csv(path)

    val filtered = if (filterF.isDefined) csv.filter(filterF.get) else csv

    // The default time factor is TimeFactor.second(), and grouping by key shuffles.
    TimeSeriesRDD.fromObservations(filtered.rdd.map(x => (keyF(x), new Observation(timestampF(x), valueF(x)))))
  }

  /**
    * This creates a TimeSeriesRDD from pairs of key and observation. Observations are aggregated by key
    * into ObservationCollections.
    *
    * WARNING: This operation might introduce a shuffle.
    *
    * @param rdd             the RDD consisting of Key and Observation pairs
    * @param timeFactor      the TimeFactor for this TimeSeriesRDD
    * @param combineFunction if multiple values exists for the same timestamp, one can
    *                        optionally set a combiner function. The function simply combines
    *                        the second elements of the tuple that has the same key.
    *                        for instance to return the first value one can simple use
    *                        (val1, value2)=> val1
    * @return
    */
  def fromObservations[KEY: ClassTag, VALUE: ClassTag](rdd: RDD[(KEY, Observation[VALUE])], timeFactor: TimeFactor = TimeFactor.second(),
                                                       combineFunction: Option[(VALUE, VALUE) => VALUE] = None) = {
    // Spark clones the zero value for each key in each partition. That is why the seqOp and combOp
    // below may mutate and return their accumulator. aggregateByKey shuffles by key.
    val sortedRdd: RDD[(KEY, ObservationCollection[VALUE])] = rdd.aggregateByKey(
      if (combineFunction.isDefined)
        Implicits.Observations.newBuilder[VALUE]().result(TSFunctionUtils.bMapFunction(combineFunction.get))
      else Implicits.Observations.empty[VALUE]()
    )(
      (acc, cur) => {
        // Mutating and returning the accumulator is allowed because each key gets its own cloned
        // zero value.
        acc.add(cur)
        acc
      },
      (acc1, acc2) => {
        acc1.addAll(acc2)
        acc1
      }
    )
    new TimeSeriesRDD[KEY, VALUE](timeFactor, sortedRdd)
  }

  /**
    * Create a TimeSeriesRDD from a [[RDD]]. The resulting TimeSeriesRDD has a non-time time factor.
    *
    * @param zonedDateTime a Zoned date time (e.g java.time.ZonedDateTime.now())
    * @param seriesRDD     RDD of keys and series
    * @tparam KEY   the type of the Key. Must be serializable.
    * @tparam VALUE the type of the Value inside the ObservationCollection
    * @return TimeSeriesRDD
    */
  def fromRDD[KEY: ClassTag, VALUE: ClassTag](zonedDateTime: ZonedDateTime, seriesRDD: RDD[(KEY, ObservationCollection[VALUE])]):
  TimeSeriesRDD[KEY, VALUE] = {
    val timeFactor = TimeFactor.nonTime(-1, -1)
    new TimeSeriesRDD[KEY, VALUE](timeFactor, seriesRDD)
  }

  /**
    * Create a TimeSeriesRDD from a [[RDD]]. The resulting TimeSeriesRDD has a non-time time factor.
    *
    * @param seriesRDD  RDD of keys and series
    * @tparam KEY   the type of the Key. Must be serializable.
    * @tparam VALUE the type of the Value inside the ObservationCollection
    * @return TimeSeriesRDD
    */
  def fromRDD[KEY: ClassTag, VALUE: ClassTag](seriesRDD: RDD[(KEY, ObservationCollection[VALUE])]): TimeSeriesRDD[KEY, VALUE] = {
    val timeFactor = TimeFactor.nonTime(-1, -1)
    new TimeSeriesRDD[KEY, VALUE](timeFactor, seriesRDD)
  }

  /** Creates a TimeSeriesRDD from a Dataset.
    *
    * @param ds         Dataset of triplets (KEY, Timestamp, VALUE)
    * @param timeFactor the TimeFactor for this TimeSeriesRDD. If not provided TimeFactor.second is assumed
    * @tparam KEY   type of the Key.
    * @tparam VALUE type of the value
    */
  def fromDataset[KEY <: Comparable[KEY] with java.io.Serializable : ClassTag, VALUE: ClassTag]
  (ds: Dataset[(KEY, Long, VALUE)], timeFactor: TimeFactor = TimeFactor.second()): TimeSeriesRDD[KEY, VALUE] = {
    val encoder = org.apache.spark.sql.Encoders.scalaDouble.asInstanceOf[Encoder[VALUE]]
    // The key is encoded with Kryo and the timestamp as a Scala Long.
    val rdd = ds.map(t => (t._1, t._2) -> t._3)(Encoders.tuple(Encoders.tuple(Encoders.kryo[KEY], Encoders.scalaLong),
      encoder)).rdd
    produceTimeSeriesRDDFromDataSet(rdd, timeFactor)
  }

  /** Creates a TimeSeriesRDD from a DataFrame.
    *
    * @param df         DataFrame
    * @param tsCol      Timestamp column
    * @param keyCol     Key column
    * @param valueCol   value column
    * @param timeFactor the TimeFactor for this TimeSeriesRDD. If not provided TimeFactor.second is assumed.
    * @tparam KEY   type of the Key.
    * @tparam VALUE type of the value in the ObservationCollections
    * @return
    */
  def fromDataFrame[KEY <: Comparable[KEY] : ClassTag, VALUE: ClassTag](df: DataFrame,
                                                                        tsCol: String, keyCol: String,
                                                                        valueCol: String, timeFactor:
                                                                        TimeFactor = TimeFactor.second()):
  TimeSeriesRDD[KEY, VALUE] = {
    // Columns are selected as (ts, key, value), so index 1 is the key, index 0 the timestamp and
    // index 2 the value.
    val rdd = df.select(tsCol, keyCol, valueCol).rdd.map { row =>
      (row.getAs[KEY](1), row.getAs[Long](0)) -> row.getAs[VALUE](2)
    }
    produceTimeSeriesRDDFromDataSet(rdd, timeFactor)
  }

  /** Util function for producing TimeSeriesRDD from Dataset or Dataframe.
    * Repartitions the records by key and sorts them by key and time within each partition.
    *
    * @param rdd        RDD of keys,ts,value
    * @param timeFactor the TimeFactor for this TimeSeriesRDD.
    * @tparam KEY   type of the Key.
    * @tparam VALUE type of the value in the ObservationCollections
    * @return TimeSeriesRDD[KEY, VALUE]
    */
  private def produceTimeSeriesRDDFromDataSet[KEY <: Comparable[KEY] : ClassTag, VALUE: ClassTag](rdd: RDD[((KEY, Long), VALUE)], timeFactor: TimeFactor): TimeSeriesRDD[KEY, VALUE] = {
    //Ordering defined for the repartitionAndSortWithingPartition
    implicit val ordering = new Ordering[(KEY, Long)] {
      // Orders by key first, then by timestamp. After repartitionAndSortWithinPartitions each key
      // forms one contiguous, time-ordered run within its partition. Example: (a,5),(a,2),(b,1)
      // becomes (a,2),(a,5),(b,1).
      override def compare(a: (KEY, Long), b: (KEY, Long)): Int = {
        val strCompare = a._1.compareTo(b._1)
        if (strCompare != 0) {
          strCompare
        } else a._2.compareTo(b._2)
      }
    }

    // Records are partitioned by the key part only, so every timestamp of a key lands in the same
    // partition. The partition count equals the input's. KEY must have a hashCode that is stable
    // across JVMs.
    val shuffledDs = rdd.repartitionAndSortWithinPartitions(new Partitioner() {
      val hashPartitioner = new HashPartitioner(rdd.partitions.length)

      override def numPartitions: Int = hashPartitioner.numPartitions

      override def getPartition(obj: Any): Int =
        hashPartitioner.getPartition(obj.asInstanceOf[(KEY, Long)]._1)
    })
    //Mappartitions to create timeseriesrdd
    val tsRdd = shuffledDs.mapPartitions {
      splitIter => {
        // Buffering lets the loop peek at the next key with head without consuming a record that
        // belongs to the following series.
        val bufferedIter = splitIter.buffered
        new Iterator[(KEY, ObservationCollection[VALUE])] {

          override def hasNext = {
            bufferedIter.hasNext
          }

          // Consumes one whole run of equal keys per call. This depends on the sort above making
          // runs contiguous; otherwise a key would be emitted several times. next() is only valid
          // when hasNext is true, because the first record is taken unconditionally.
          override def next() = {
            val series = Implicits.Observations.empty[VALUE]()
            var count = 1

            val firstTsValue = bufferedIter.next()
            val id = firstTsValue._1._1
            series.add(Implicits.Observation(firstTsValue._1._2, firstTsValue._2))
            while (bufferedIter.hasNext && bufferedIter.head._1._1 == id) {
              val tsValue = bufferedIter.next()
              series.add(Implicits.Observation(tsValue._1._2, tsValue._2))
              count += 1
            }
            (id, series)
          }
        }
      }
    }
    new TimeSeriesRDD[KEY, VALUE](timeFactor, tsRdd)
  }

  /** Join semantics which determine the time bounds of a join between two series. */
  protected object JoinType extends Enumeration {
    type JoinType = Value
    val Full, Inner, Left, Right, LeftOuter, RightOuter, None = Value
  }

  /**
    * Joins two TimeSeriesRDDs on key and applies the binary transform on the left and right series of each key,
    * within the time bounds given by the join type.
    *
    * @param timeSeriesRDDLeft  left time series rdd to join
    * @param timeSeriesRDDRight right time series rdd to join
    * @param timeFactor         the time factor of the resulting TimeSeriesRDD
    * @param joinType           type of the join
    * @param joinTransform      binary transform to apply to the joined series
    * @return
    */
  protected def joinRDDAndTransform[KEY: ClassTag, VALUE: ClassTag, VALUE2: ClassTag, OUTPUT: ClassTag]
  (timeSeriesRDDLeft: TimeSeriesRDD[KEY, VALUE], timeSeriesRDDRight: TimeSeriesRDD[KEY, VALUE2], timeFactor: TimeFactor)
  (joinType: JoinType.JoinType, joinTransform: BinaryTransform[VALUE, VALUE2, OUTPUT]):
  TimeSeriesRDD[KEY, OUTPUT] = {
    // The key-level join is always an inner join, whatever joinType says. A key present in only
    // one of the two RDDs is dropped, even for Full. joinType only sets the time bounds used
    // inside each matched pair. This class does not override partitioner, so both sides are
    // shuffled by key.
    new TimeSeriesRDD[KEY, OUTPUT](timeFactor, timeSeriesRDDLeft.join(timeSeriesRDDRight).map { joinedSeries =>
      val leftSeries = joinedSeries._2._1
      val rightSeries = joinedSeries._2._2
      val (start, end) = determineJoinBounds(leftSeries, rightSeries, joinType)
      (joinedSeries._1, TransformFunctions.joinSeries(leftSeries, rightSeries, joinTransform, start, end))
    }
    )
  }

  protected def joinArrayAndTransform[KEY: ClassTag, VALUE: ClassTag, VALUE2: ClassTag, OUTPUT: ClassTag]
  (timeSeriesRDD: TimeSeriesRDD[KEY, VALUE], otherArray: ObservationCollection[VALUE2], timeFactor: TimeFactor)
  (joinType: JoinType.JoinType, joinTransform: BinaryTransform[VALUE, VALUE2, OUTPUT]): TimeSeriesRDD[KEY, OUTPUT] = {
    new TimeSeriesRDD[KEY, OUTPUT](timeFactor, timeSeriesRDD.mapSeries { primaryArray =>
      // Bounds are computed per series against the same array. Both the series and the array must
      // be non-empty.
      val (start, end) = determineJoinBounds(primaryArray, otherArray, joinType)
      TransformFunctions.joinSeries(primaryArray, otherArray, joinTransform, start, end)
    })
  }

  private def determineJoinBounds[KEY, VALUE, VALUE2, OUTPUT](left: ObservationCollection[VALUE],
                                                              right: ObservationCollection[VALUE2],
                                                              joinType: JoinType.JoinType): (Long, Long) = {
    // Both series must be non-empty, since first() and last() are read from each. Example with
    // left 10..50 and right 30..80: Full gives 10..80; Left, LeftOuter and Inner give 10..50;
    // Right and RightOuter give 30..80; None gives the overlap 30..50. With no overlap, None
    // yields start greater than end: left 10..20 and right 30..40 give 30..20.
    if (joinType == JoinType.Full) {
      (math.min(left.first().getTimestamp, right.first().getTimestamp),
        math.max(left.last().getTimestamp, right.last().getTimestamp))
    } else if (joinType == JoinType.Left || joinType == JoinType.LeftOuter || joinType == JoinType.Inner) {
      (left.first().getTimestamp, left.last().getTimestamp)
    } else if (joinType == JoinType.Right || joinType == JoinType.RightOuter) {
      (right.first().getTimestamp, right.last().getTimestamp)
    } else {
      (math.max(left.first().getTimestamp, right.first().getTimestamp),
        math.min(left.last().getTimestamp, right.last().getTimestamp))
    }
  }

  /**
    * Implicit conversion between [[TimeSeriesRDD]] and [[SegmentTimeSeriesRDDFunctions]] for extended RDD operations
    * on [[TimeSeriesRDD]]s of [[com.ibm.research.time_series.core.utils.Segment]]s.
    *
    * @param tsRDD A TimeSeriesRDD of Segments
    * @tparam K type of the Key. Must be serializable.
    * @tparam V type of the value in the ObservationCollections
    * @return
    */
  implicit def toSegmentTimeSeriesFunctions[K, V](tsRDD: TimeSeriesRDD[K, Segment[V]])
                                                (implicit ktag: ClassTag[K], vtag: ClassTag[V]): SegmentTimeSeriesRDDFunctions[K, V] = {
    new SegmentTimeSeriesRDDFunctions(tsRDD)
  }

  /** Handy conversion util */
  protected def convertToEpoch(zonedDateTime: ZonedDateTime, timeUnit: TimeUnit): Long = {
    timeUnit match {
      // Every unit except SECONDS maps to epoch milliseconds, so MICROSECONDS or MINUTES are
      // treated as milliseconds.
      case TimeUnit.MILLISECONDS => zonedDateTime.toInstant.toEpochMilli
      case TimeUnit.SECONDS => zonedDateTime.toInstant.getEpochSecond
      case _ => zonedDateTime.toInstant.toEpochMilli
    }
  }

  protected def rebaserTimeValue[VALUE: ClassTag](start: Long, end: Long): (ObservationCollection[VALUE]) => ObservationCollection[VALUE] = {
    vec: ObservationCollection[VALUE] => {
      // Only the first and last observations are checked against start and end, so at most one
      // observation is dropped at each end.
      val series = TimeSeries.fromObservations(vec).getValues(start, end)
      if (series.first().getTimestamp < start) {
        series.remove(series.first())
      }
      if (series.last().getTimestamp > end) {
        series.remove(series.last())
      }
      series
    }
  }

  /**
   * Constants are seconds: hour 3600, day 86400, week 604800. Month 2629743 is about 30.44 days
   * and year 31556926 about 365.24 days. Unlisted periods fall back to a year.
   */
  protected def determineWindowSize(timeFactor: TimeFactor, period: Period): Long = {
    // length of the period in seconds
    val longTime: Long = period match {
      case TimeFactor.Period.HOUR =>
        3600L
      case TimeFactor.Period.DAY =>
        86400L
      case TimeFactor.Period.WEEK =>
        604800L
      case TimeFactor.Period.MONTH =>
        2629743L
      case TimeFactor.Period.YEAR =>
        31556926L
      case _ =>
        31556926L
    }
    // Millisecond time factors scale by 1000: DAY becomes 86,400,000.
    if (timeFactor.getTimestampType == TimeStampType.MILLISECOND) {
      longTime * 1000
    } else {
      longTime
    }
  }

  protected def fakeClassTag[T]: ClassTag[T] = {
    // Every T gets the AnyRef tag, so any array Spark builds from it has element type Object, even
    // for a primitive T such as Double.
    ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
  }

}
