/*
 * Wraps a Spark RDD of (key, ObservationCollection) pairs, one in-memory time series per key, and
 * offers per-series transforms, filters, segmentations, joins, reductions, forecasts and
 * conversions. Almost every per-series operation goes through mapSeries, which applies a local
 * function to each collection inside an rdd.map and wraps the result in a new TimeSeriesRDD, so
 * nothing runs until a Spark action. Two-RDD operations first pair series by key with Spark's
 * key-wise inner join, then run a core join transform and slice the result to time bounds chosen
 * by determineJoinBounds. The companion object builds instances from CSV files, Datasets,
 * DataFrames, object files and observation RDDs; produceTimeSeriesRDDFromDataSet groups records
 * sorted by (key, tick) into series. Deprecated methods have the same bodies as their newer names.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import java.io.{File, PrintWriter}
import java.nio.charset.Charset
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

import com.ibm.research.time_series.core.constants.{Padding, ResultingTimeStamp}
import com.ibm.research.time_series.core.core_transforms.general.Stats
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.core_transforms.map.MapTransformers
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits.{TimeSeries => TimeSeriesConstructors, ObservationCollectionImplicits, Observations, MultiTimeSeries, ScalaTimeSeriesImplicits, ScalaObservationFunctions, Observation}
import com.ibm.research.time_series.core.transform.{UnaryReducer, BinaryReducer, BinaryTransform, UnaryTransform}
import com.ibm.research.time_series.core.utils.{Prediction, ObservationCollection, Segment}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.utils.FunctionConverterUtils
import com.ibm.research.time_series.transforms.scala_api.utils.Implicits.toDoubleTimeSeriesFunctions
import com.ibm.research.time_series.transforms.reducers.math.NumericStats
import org.apache.spark.Partitioner
import org.apache.spark.annotation.Experimental
import org.apache.spark.api.java.JavaPairRDD
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Dataset, Encoder, Encoders, Row, SparkSession}

import scala.collection.JavaConverters._
import scala.collection.mutable

import scala.reflect.ClassTag

/**
  *
  * @param parent RDD to wrap
  * @tparam KEY Type of the primary key
  * @tparam VALUE Type of the values in the series
  */
class TimeSeriesRDD[KEY, VALUE](parent: RDD[(KEY, ObservationCollection[VALUE])])(implicit val kClassTag: ClassTag[KEY], val kClassTag2: ClassTag[VALUE]) extends Serializable{

  /**
   * The wrapped RDD that every method reads; no method replaces it, and the only state changes are
   * cache and the cache/unpersist pair inside pairWiseTransform.
   */
  val rdd = parent
  /**
   * Computed by a Spark job the first time it is read and then held on the driver for the life of
   * this object; pairWiseTransform iterates it to launch work per key. A key held by several
   * records appears once per record.
   */
  lazy val keys: Array[KEY] = parent.map(_._1).collect()
  /**
    * Persist this RDD to disk. The format used is as follows: Each record is separated by a newline.
    * The key is the first item in the record, separated by the columnSeperator. After that, each item in the series is listed with the timestamp
    * and value separated by the value separator, with each observation being separated by the column separator
    * @param path The place to store the file to
    * @param columnSeperator The character(s) that will be used to separate columns, this will typically be a comma
    * @param valueSeperator The character(s) that will be used to separate the timestamp and value of an observation
    * @param keyToString An optional conversion function for the key to string. If this is not supplied, the toString method is used on the key
    */
  def saveTimeSeriesRDDAsTextFile(path: String, columnSeperator: String, valueSeperator: String, keyToString: Option[(KEY) => String] = None): Unit = {
    // Every series is pulled to the driver before writing, so the whole RDD must fit in driver
    // memory and the file goes to the driver's local file system. Records with duplicate keys
    // collapse to one entry in the collected map.
    val map = collectAsMap()
    // A PrintWriter on a File creates the file or truncates an existing one at path, so earlier
    // contents are lost.
    val pw = new PrintWriter(new File(path))
    map.foreach(entry => {
      val strBuilder = StringBuilder.newBuilder
      if(keyToString.isDefined){
        strBuilder.append(keyToString.get.apply(entry._1))
      }else{
        strBuilder.append(entry._1.toString)
      }
      // The key and its series are separated by the column separator, the same one used between
      // observations, so the key is just the first column of the line.
      strBuilder.append(columnSeperator)

      // Each observation is written as an opening parenthesis, the tick, the value separator, the
      // value's toString and a closing parenthesis, followed by a column separator; observations
      // appear in collection order.
      entry._2.asScala.foreach(obs => {
        strBuilder.append("(")
        strBuilder.append(obs.getTimeTick + valueSeperator + obs.getValue.toString)
        strBuilder.append(")")
        strBuilder.append(columnSeperator)
      })

      // remove the trailing separator
      val lastInd = strBuilder.lastIndexOf(columnSeperator)
      // Trace with columnSeperator "," and valueSeperator ":": key k with (1, 2.0) and (3, 4.0)
      // builds k,(1:2.0),(3:4.0), plus a final comma, which is cut here. For a series with no
      // observations the only separator is the one after the key, so the line ends up as just k.
      if (lastInd >= 0) strBuilder.replace(lastInd, lastInd + columnSeperator.length, "")

      // Each record ends with a bare newline; line order follows the iteration order of the
      // collected map, not the order of the RDD.
      pw.write(strBuilder.toString + "\n")
    })
    // Closing flushes the writer's buffered text to the file; content is not guaranteed to be on
    // disk before this call.
    pw.close()
  }

  /**
    * Collect this rdd as a map. This is deprecated, as collect now returns a map
    * @return this RDD as a map
    */
  @Deprecated
  def collectAsMap() : Map[KEY, ObservationCollection[VALUE]] ={
    val mapBuilder = Map.newBuilder[KEY, ObservationCollection[VALUE]]
    // Collects every record to the driver; when two records share a key, the one later in collect
    // order replaces the earlier, so the map holds one series per distinct key.
    rdd.collect().foreach(record => mapBuilder += ((record._1, record._2)))
    mapBuilder.result()
  }

  /**
    * Collect this RDD locally
    * @return this rdd collected locally
    */
  def collect() : Map[KEY, ObservationCollection[VALUE]] ={
    val mapBuilder = Map.newBuilder[KEY, ObservationCollection[VALUE]]
    // Same construction as collectAsMap: one driver-side collect, and later records win on
    // duplicate keys.
    rdd.collect().foreach(record => mapBuilder += ((record._1, record._2)))
    mapBuilder.result()
  }

  /**
    * Print this Time Series RDD
    */
  @Deprecated
  def printTimeSeriesRDD() = {
    // Builds one line per key as "key : obs1,obs2,..." from each observation's toString and prints
    // all lines in a single println.
    val map: Map[KEY, ObservationCollection[VALUE]] = collectAsMap()

    val sbAll = new StringBuilder
    for(elem <- map.keys){
      val sbSeries = new StringBuilder
      sbSeries.append(elem + " : ")
      map(elem).asScala.foreach(x => sbSeries.append(x + ","))
      // Drops the final character; for a non-empty series this is the trailing comma, for an empty
      // one it is the space of " : ", leaving "key :".
      sbSeries.deleteCharAt(sbSeries.size - 1) // remove the last comma
      sbAll.append(sbSeries + "\n")
    }

    println(sbAll.toString())
  }

  /**
    * Print this Time Series RDD locally
    */
  def print() = {
    // Collects to the driver, turns every collection into a local time series and hands the keyed
    // map to the multi-series printer, so the output format follows that printer rather than
    // printTimeSeriesRDD.
    val collectedRDD = collect()
    MultiTimeSeries(collectedRDD.mapValues(series => series.toTimeSeries())).print()
  }

  def cache(): TimeSeriesRDD[KEY, VALUE] = {
    // Marks the underlying RDD for caching and returns this same wrapper so calls can chain; data
    // is stored only when a later action computes it, and wrappers derived from this one read the
    // cached parent.
    rdd.cache()
    this
  }

  /**
    * Collect a single series from this RDD
    * @param key Key of the series to collect
    * @return An Array with the values of the series
    */
  def collectSeries(key: KEY): ObservationCollection[VALUE] = {
    // Scans the whole RDD for the key and takes the first match; Spark's first throws when no
    // record has the key, and with duplicate keys only the match from the earliest partition is
    // returned.
    rdd.filter(_._1 == key).first()._2
  }

  def collectTimeSeries(key: KEY): ScalaTimeSeries[VALUE] = {
    // Wraps the collected collection in a local ScalaTimeSeries, passing false for the sorted
    // flag.
    TimeSeriesConstructors.fromObservations(collectSeries(key), false)
  }

  /**
    * Counts the number of observations in this series that meet the predicate that is passed in
    * @param f Predicate used to filter the timeseries
    * @return number of observations that meet the predicate
    */
  def countOccurrences(f: (VALUE) => Boolean) : Int = {
    // Filters every series with f, reduces each to its remaining size, then sums the sizes across
    // keys with aggregate starting from 0. Example: key a keeps 3 observations and key b keeps 2,
    // so (a,3) and (b,2) add to 5; an empty RDD yields 0.
    filterSeriesValue(f).reduceSeries((series: ObservationCollection[VALUE]) => series.size()).aggregate[Int](0)((agg, cur) => agg + cur._2, (agg1, agg2) => agg1 + agg2)
  }

  /**
    * Apply a unary transform to each time series in this RDD
    * @param unaryTransform transform to apply
    * @tparam VALUEOUT Result type of the transform
    * @return New TimeSeriesRDD with the transform applied.
    */
  @Deprecated
  def transformSeries[VALUEOUT: ClassTag](unaryTransform: UnaryTransform[VALUE, VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // Runs the transform independently on each collection inside an rdd.map; keys are unchanged
    // and nothing executes until an action.
    new TimeSeriesRDD[KEY, VALUEOUT](rdd.map(kt => (kt._1, TransformFunctions.transformSeries(kt._2, unaryTransform))))
  }

  /**
    * Apply a unary transform to each time series in this RDD
    * @param unaryTransform transform to apply
    * @tparam VALUEOUT Result type of the transform
    * @return New TimeSeriesRDD with the transform applied.
    */
  def transform[VALUEOUT: ClassTag](unaryTransform: UnaryTransform[VALUE, VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // Same per-record transform as the deprecated transformSeries; the output ClassTag comes from
    // the context bound.
    new TimeSeriesRDD[KEY, VALUEOUT](rdd.map(kt => (kt._1, TransformFunctions.transformSeries(kt._2, unaryTransform))))
  }

  /**
    * Applies a binary transform with another time series rdd
    * @param timeSeriesRDD Other time series RDD to apply transform
    * @param binaryTransform transform to apply
    * @tparam VALUE2 type of the second time series in the transform
    * @tparam VALUEOUT output type of the transform
    * @return New TimeSeriesRDD with the binaryTransform applied to it, along with the other TimeSeriesRDD
    */
  @Deprecated
  def transformSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2])(binaryTransform: BinaryTransform[VALUE, VALUE2, VALUEOUT]):TimeSeriesRDD[KEY, VALUEOUT] = {
    // Delegates with JoinType.None, so only keys present in both RDDs are paired and each result
    // is cut to the ticks where the two series overlap, from the later first tick to the earlier
    // last tick.
    TimeSeriesRDD.joinRDDAndTransform(this, timeSeriesRDD)(joinType = TimeSeriesRDD.JoinType.None, binaryTransform)
  }

  /**
    * Applies a binary transform with another time series rdd
    * @param timeSeriesRDD Other time series RDD to apply transform
    * @param binaryTransform transform to apply
    * @tparam VALUE2 type of the second time series in the transform
    * @tparam VALUEOUT output type of the transform
    * @return New TimeSeriesRDD with the binaryTransform applied to it, along with the other TimeSeriesRDD
    */
  def transform[VALUE2: ClassTag, VALUEOUT: ClassTag](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2])(binaryTransform: BinaryTransform[VALUE, VALUE2, VALUEOUT]):TimeSeriesRDD[KEY, VALUEOUT] = {
    // Key-wise inner join followed by the transform, with the result sliced to the overlap of the
    // two series' time ranges.
    TimeSeriesRDD.joinRDDAndTransform(this, timeSeriesRDD)(joinType = TimeSeriesRDD.JoinType.None, binaryTransform)
  }

  /**
    * Applies a binary transform with another time series
    * @param timeSeries Other time series RDD to apply transform
    * @param binaryTransform transform to apply
    * @tparam VALUE2 type of the second time series in the transform
    * @tparam VALUEOUT output type of the transform
    * @return New TimeSeriesRDD with the binaryTransform applied to it, along with the other TimeSeriesRDD
    */
  @Deprecated
  def transformSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](timeSeries: com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2])(binaryTransform: BinaryTransform[VALUE, VALUE2, VALUEOUT]):TimeSeriesRDD[KEY, VALUEOUT] = {
    // Applies the transform between every series and the single local collection, which is
    // captured in the closure and sent with each task; JoinType.None slices each result to its
    // overlap with that collection.
    TimeSeriesRDD.joinArrayAndTransform(this, timeSeries)(joinType = TimeSeriesRDD.JoinType.None, binaryTransform)
  }

  /**
    * Applies a binary transform with another time series
    * @param timeSeries Other time series RDD to apply transform
    * @param binaryTransform transform to apply
    * @tparam VALUE2 type of the second time series in the transform
    * @tparam VALUEOUT output type of the transform
    * @return New TimeSeriesRDD with the binaryTransform applied to it, along with the other TimeSeriesRDD
    */
  def transform[VALUE2: ClassTag, VALUEOUT: ClassTag](timeSeries: com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2])(binaryTransform: BinaryTransform[VALUE, VALUE2, VALUEOUT]):TimeSeriesRDD[KEY, VALUEOUT] = {
    // Same pairing as the deprecated overload: each series against the one captured collection,
    // sliced to their overlap.
    TimeSeriesRDD.joinArrayAndTransform(this, timeSeries)(joinType = TimeSeriesRDD.JoinType.None, binaryTransform)
  }

  /**
    * Resample every time series in this RDD to the specified period. If an observation does not exist at an exact
    * period, then the observation is interpolated using the passed in interpolator
    * @param period period to resample each series on
    * @param f interpolation function to use
    * @return New TimeSeriesRDD that has been resampled
    */
  @Deprecated
  def resampleSeries(period: Long )(f: (com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE): TimeSeriesRDD[KEY, VALUE] = {
    // Each series becomes a local time series, is resampled to one observation per period, and is
    // collected back into a collection on the executor. The interpolator receives two collections
    // and the tick being filled, the same (history, future, timeTick) shape the join defaults
    // below use.
    mapSeries(series => {
      TimeSeriesConstructors.fromObservations(series, sorted = false).resample(period, f).collect()
    })
  }

  /**
    * Resample every time series in this RDD to the specified period. If an observation does not exist at an exact
    * period, then the observation is interpolated using the passed in interpolator
    * @param period period to resample each series on
    * @param f interpolation function to use
    * @return New TimeSeriesRDD that has been resampled
    */
  def resample(period: Long )(f: (com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE): TimeSeriesRDD[KEY, VALUE] = {
    // Resamples each series locally on the executor and keeps the key, exactly like
    // resampleSeries.
    mapSeries(series => {
      TimeSeriesConstructors.fromObservations(series, sorted = false).resample(period, f).collect()
    })
  }

  /**
    * Applies a predicate to the values of this series and filters out observations that do not hold true
    * @param f predicate to the value of an observation and filters out observations that do not hold true
    * @return a new TimeSeriesRDD with the filter applied to it
    */
  @Deprecated
  def filterSeriesValue(f : (VALUE) => Boolean) :  TimeSeriesRDD[KEY, VALUE] = {
    // Converts the Scala predicate into the Java function form that MapTransformers.filter takes,
    // then runs that map transform on each series; only observations whose value passes are kept.
    mapSeries(series => TransformFunctions.transformSeries(series, MapTransformers.filter(FunctionConverterUtils.predicateFunctionToJava(f))))
  }

  /**
    * Applies a predicate to the values of this series and filters out observations that do not hold true
    * @param f predicate to the value of an observation and filters out observations that do not hold true
    * @return a new TimeSeriesRDD with the filter applied to it
    */
  def filter(f : (VALUE) => Boolean) :  TimeSeriesRDD[KEY, VALUE] = {
    // Same path as filterSeriesValue: the predicate is converted to Java form and applied as a
    // filter transform per series.
    mapSeries(series => TransformFunctions.transformSeries(series, MapTransformers.filter(FunctionConverterUtils.predicateFunctionToJava(f))))
  }

  /**
    * Filters the observations of the series based on the passed in predicate function
    * @param f Filtering function to apply. Each observation that evaluates to false is removed
    * @return New TimeSeriesRDD with only observations that matched the predicate
    */
  @Deprecated
  def filterSeriesObservation(f: (Observation[VALUE]) => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    mapSeries(series => {
      // Rebuilds each series by visiting observations in collection order and adding a new
      // Observation made from each one for which f is true; if f rejects all of them, the key
      // stays with an empty collection rather than being dropped.
      val tsBuilder = Observations.newBuilder[VALUE]()

      series.asScala.foreach(obs => if(f(obs)) tsBuilder.add(new Observation[VALUE](obs)))

      tsBuilder.result()
    })
  }

  /**
    * Filters the observations of the series based on the passed in predicate function
    * @param f Filtering function to apply. Each observation that evaluates to false is removed
    * @return New TimeSeriesRDD with only observations that matched the predicate
    */
  def filterObservation(f: (Observation[VALUE]) => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    mapSeries(series => {
      // Same rebuild as filterSeriesObservation: kept observations are re-added one by one, and a
      // series can end up empty while keeping its key.
      val tsBuilder = Observations.newBuilder[VALUE]()

      series.asScala.foreach(obs => if(f(obs)) tsBuilder.add(new Observation[VALUE](obs)))

      tsBuilder.result()
    })
  }

  /**
    * Filters TimeSeries based on the predicate
    * @param predicate Predicate to filter out records. The predicate accepts the key of a series, and returns true or false. True means keep the record
    * @return Filtered TimeSeriesRDD
    */
  @Deprecated
  def filterSeriesByKey(predicate: KEY => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    // Drops whole records by key; the series themselves are untouched, unlike filter, which
    // removes observations inside a series.
    new TimeSeriesRDD[KEY, VALUE](rdd.filter(x => predicate(x._1)))
  }

  /**
    * Filters TimeSeries based on the predicate
    * @param predicate Predicate to filter out records. The predicate accepts the key of a series, and returns true or false. True means keep the record
    * @return Filtered TimeSeriesRDD
    */
  def filterSeriesKey(predicate: KEY => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    // Record-level key filter with the same behaviour as filterSeriesByKey.
    new TimeSeriesRDD[KEY, VALUE](rdd.filter(x => predicate(x._1)))
  }

  /**
    * Filters TimeSeries based on the predicate
    * @param predicate Predicate to filter out records. The predicate accepts a series, and returns true or false. True means keep the record
    * @return Filtered TimeSeriesRDD
    */
  def filterSeries(predicate: ObservationCollection[VALUE] => Boolean): TimeSeriesRDD[KEY, VALUE] = {
    // Tests each whole collection, so a key disappears entirely when its series fails; after
    // filter this can remove series that were left empty.
    new TimeSeriesRDD[KEY, VALUE](rdd.filter(x => predicate(x._2)))
  }

  /**
    * Applies a segmentation transformation on each series
    * @param window Window size to segment on
    * @return A TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeries(window: Long): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Defaults to a step of 1 and enforceSize = true, so only full-length windows are produced.
    segmentSeries(window, 1, enforceSize = true)
  }

  /**
    * Applies a segmentation transformation on each series
    * @param window Window size to segment on
    * @param step Number of observations to skip when making the next segment
    * @return A TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeries(window: Long, step: Long): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Forwards with enforceSize = true, keeping only windows of the full length.
    segmentSeries(window, step, enforceSize = true)
  }

  /**
    * Applies a segmentation transformation on each series
    * @param window Window size to segment on
    * @param step Number of observations to skip when making the next segment
    * @param enforceSize If true, only segments that are of length window are returned, otherwise all segments are returned.
    * @return A TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeries(window: Long, step: Long, enforceSize: Boolean): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Segments each series locally and collects the segments, so every output observation holds
    // one Segment of the original observations.
    mapSeries(observations => TimeSeriesConstructors.fromObservations(observations, sorted = false).segment(window, step, enforceSize).collect())
  }

  /**
    * Applies a segmentation transformation on each series
    * @param window Window size to segment on
    * @return A TimeSeriesRDD where each record is a series of segments
    */
  def segment(window: Long): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Step 1 with enforced size, matching the deprecated single-argument segmentSeries.
    segment(window, 1, enforceSize = true)
  }

  /**
    * Applies a segmentation transformation on each series
    * @param window Window size to segment on
    * @param step Number of observations to skip when making the next segment
    * @return A TimeSeriesRDD where each record is a series of segments
    */
  def segment(window: Long, step: Long): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Forwards with enforceSize = true.
    segment(window, step, enforceSize = true)
  }

  /**
    * Applies a segmentation transformation on each series
    * @param window Window size to segment on
    * @param step Number of observations to skip when making the next segment
    * @param enforceSize If true, only segments that are of length window are returned, otherwise all segments are returned.
    * @return A TimeSeriesRDD where each record is a series of segments
    */
  def segment(window: Long, step: Long, enforceSize: Boolean): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Segments and collects each series on the executor; the result's values are Segments rather
    // than the original values.
    mapSeries(observations => TimeSeriesConstructors.fromObservations(observations, sorted = false).segment(window, step, enforceSize).collect())
  }

  /**
    * Applies a time segmentation transformation on each series
    * @param window Window size to segment
    * @param step Number of milliseconds to skip to make the next window
    * @param inclusive if true, observations on the right boundary are included,otherwise they are not
    * @param padding padding strategy to use
    * @param timestampLocation where to place the timestamp of the generated observation in the window
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeriesByTime(window: Long,
                  step: Long,
                  inclusive: Boolean = true,
                  padding: Padding = Padding.NONE,
                  timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW) : TimeSeriesRDD[KEY, Segment[VALUE]] =  {
    // The inclusive flag is not given to segmentByTime itself; it is applied when collecting,
    // deciding whether observations on a window's right boundary are kept, while padding and the
    // timestamp location go to the segmentation.
    mapSeries(obs => TimeSeriesConstructors.fromObservations(obs, sorted = false).segmentByTime(window, step, padding, timestampLocation).collect(inclusive))
  }

  /**
    * Applies a time segmentation transformation on each series
    * @param window Window size to segment
    * @param step Number of milliseconds to skip to make the next window
    * @param inclusive if true, observations on the right boundary are included,otherwise they are not
    * @param padding padding strategy to use
    * @param timestampLocation where to place the timestamp of the generated observation in the window
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  def segmentByTime(window: Long,
                  step: Long,
                  inclusive: Boolean = true,
                  padding: Padding = Padding.NONE,
                  timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW) : TimeSeriesRDD[KEY, Segment[VALUE]] =  {
    // As in segmentSeriesByTime, inclusive is applied at collect time and padding and timestamp
    // location at segmentation.
    mapSeries(obs => TimeSeriesConstructors.fromObservations(obs, sorted = false).segmentByTime(window, step, padding, timestampLocation).collect(inclusive))
  }

  /**
    * Applies an anchor-segmentation transformation on each series
    * @param f anchor function. If this evaluates to true on an observation, then that observation is an anchor.
    * @param leftDelta How many milliseconds to the left of the anchor to include in the window
    * @param rightDelta How many milliseconds to the right of the anchor to include in the window
    * @param inclusive true if the window is inclusive of observations on the right boundary
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeriesByAnchor(f: VALUE => Boolean)(leftDelta: Long, rightDelta: Long, inclusive : Boolean = false):  TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Anchors are picked by testing f on each observation's value; each window spans from
    // leftDelta before the anchor to rightDelta after it. The default for inclusive is false here,
    // while the time-based segmentation defaults it to true.
    mapSeries(obs => TimeSeriesConstructors.fromObservations(obs, sorted = false).segmentByAnchor(f)(leftDelta, rightDelta).collect(inclusive))
  }

  /**
    * Applies an anchor-segmentation transformation on each series
    * @param f anchor function. If this evaluates to true on an observation, then that observation is an anchor.
    * @param leftDelta How many milliseconds to the left of the anchor to include in the window
    * @param rightDelta How many milliseconds to the right of the anchor to include in the window
    * @param inclusive true if the window is inclusive of observations on the right boundary
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  def segmentByAnchor(f: VALUE => Boolean)(leftDelta: Long, rightDelta: Long, inclusive : Boolean = false):  TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Same anchor segmentation as the deprecated method, with inclusive again applied when
    // collecting.
    mapSeries(obs => TimeSeriesConstructors.fromObservations(obs, sorted = false).segmentByAnchor(f)(leftDelta, rightDelta).collect(inclusive))
  }

  /**
    * Applies a change point segmentation transformation on each series, using the given operator to decide
    * whether a change occurs between two values.
    * @param isChangeOp Is Change Operator
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeriesByChangePoint(isChangeOp: (VALUE, VALUE) => Boolean):  TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // isChangeOp is called on pairs of values to decide where one segment ends and the next
    // begins.
    mapSeries(s =>  TimeSeriesConstructors.fromObservations(s, sorted = false).segmentByChangePoint(isChangeOp).collect())
  }

  /**
    * Applies a change point segmentation transformation on each series, using the given operator to decide
    * whether a change occurs between two values.
    * @param isChangeOp Is Change Operator
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  def segmentByChangePoint(isChangeOp: (VALUE, VALUE) => Boolean):  TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Change-point segmentation driven by the caller's operator, run per series on the executor.
    mapSeries(s =>  TimeSeriesConstructors.fromObservations(s, sorted = false).segmentByChangePoint(isChangeOp).collect())
  }

  /**
    * Applies a change point segmentation transformation on each series.
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeriesByChangePoint(): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Uses the library's own change test instead of a caller-supplied operator.
    mapSeries(s =>  TimeSeriesConstructors.fromObservations(s, sorted = false).segmentByChangePoint().collect())
  }

  /**
    * Applies a change point segmentation transformation on each series.
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  def segmentByChangePoint(): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Same as the deprecated no-argument version: the library's default change test per series.
    mapSeries(s =>  TimeSeriesConstructors.fromObservations(s, sorted = false).segmentByChangePoint().collect())
  }

  /**
    * General segmentation transformation for segmentations that have an assignment function that depends only on
    * the current observation.
    * @param f assignment function.
    *               Observations where the function evaluates to the same output are put in the same segment.
    * @tparam K generic type of what the `f` returns
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  @Deprecated
  def segmentSeriesBy[K](f: Observation[VALUE] => K): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Observations for which f returns the same result are grouped in one segment; f sees the
    // whole observation, tick included.
    mapSeries(observations => TimeSeriesConstructors.fromObservations(observations, sorted = false).segmentBy(f).collect())
  }

  /**
    * General segmentation transformation for segmentations that have an assignment function that depends only on
    * the current observation.
    * @param f assignment function.
    *               Observations where the function evaluates to the same output are put in the same segment.
    * @tparam K generic type of what the `f` returns
    * @return a TimeSeriesRDD where each record is a series of segments
    */
  def segmentBy[K](f: Observation[VALUE] => K): TimeSeriesRDD[KEY, Segment[VALUE]] = {
    // Grouping by the result of f, run per series on the executor.
    mapSeries(observations => TimeSeriesConstructors.fromObservations(observations, sorted = false).segmentBy(f).collect())
  }

  /**
    * Applies a map function to the values of the timeseries
    * @param f Map function
    * @tparam OUTPUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  @Deprecated
  def mapSeriesValue[OUTPUT: ClassTag](f: (VALUE) => OUTPUT): TimeSeriesRDD[KEY, OUTPUT] = {
    // Maps values only and keeps every tick; unlike the segmentation methods, this path calls
    // fromObservations without the sorted argument.
    mapSeries(series => TimeSeriesConstructors.fromObservations(series).map(f).collect())
  }

  /**
    * Applies a map function to the values of the timeseries
    * @param f Map function
    * @tparam OUTPUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  def map[OUTPUT: ClassTag](f: (VALUE) => OUTPUT): TimeSeriesRDD[KEY, OUTPUT] = {
    // Value-only mapping per series; ticks and keys are preserved.
    mapSeries(series => TimeSeriesConstructors.fromObservations(series).map(f).collect())
  }

  /**
    * Applies a map function to the observations of the timeseries
    * @param f Map function for the observations
    * @tparam OUTPUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  @Deprecated
  def mapSeriesObservation[OUTPUT: ClassTag](f: (Observation[VALUE]) => Observation[OUTPUT]): TimeSeriesRDD[KEY, OUTPUT] = {
    // f may change both the tick and the value of each observation.
    mapSeries(series => TimeSeriesConstructors.fromObservations(series).mapObservation(f).collect())
  }

  /**
    * Applies a map function to the observations of the timeseries
    * @param f Map function for the observations
    * @tparam OUTPUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  def mapObservation[OUTPUT: ClassTag](f: (Observation[VALUE]) => Observation[OUTPUT]): TimeSeriesRDD[KEY, OUTPUT] = {
    // Observation-level mapping per series, as in mapSeriesObservation.
    mapSeries(series => TimeSeriesConstructors.fromObservations(series).mapObservation(f).collect())
  }

  /**
    * Applies a map function to the timeseries
    * @param f Map function for the timeseries
    * @tparam VALUEOUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  def mapSeries[VALUEOUT: ClassTag](f: (ObservationCollection[VALUE]) => ObservationCollection[VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // Nearly every per-series method above funnels into this. f is serialized into each task, so
    // anything it captures must be serializable; keys pass through untouched and the new wrapper's
    // ClassTag for VALUEOUT comes from the context bound.
    new TimeSeriesRDD[KEY, VALUEOUT](rdd.map(kt => (kt._1, f(kt._2))))
  }

  /**
    * EXPERIMENTAL
    * Applies a map function to the TimeSeries themselves
    * @param f Map function
    * @tparam VALUEOUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  @Experimental
  def mapTimeSeries[VALUEOUT: ClassTag](f: ScalaTimeSeries[VALUE] => ScalaTimeSeries[VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // Each collection is turned into a local ScalaTimeSeries, f builds a derived series from it,
    // and collect turns that back into a collection on the executor.
    mapSeries(series => f(TimeSeriesConstructors.fromObservations(series)).collect())
  }

  /**
    * Applies a map function to the timeseries with access to the key
    * @param f Map function for the timeseries. Function accepts a key and a series, then outputs a new series
    * @tparam VALUEOUT Type that the function outputs
    * @return A new TimeSeriesRDD where the map function has been applied
    */
  def mapSeriesWithKey[VALUEOUT: ClassTag](f: (KEY, ObservationCollection[VALUE]) => ObservationCollection[VALUEOUT]): TimeSeriesRDD[KEY, VALUEOUT] = {
    // Like mapSeries but f also receives the key; forecast with a model map uses this to pick a
    // per-key model.
    new TimeSeriesRDD[KEY, VALUEOUT](rdd.map(keySeries => (keySeries._1, f(keySeries._1, keySeries._2))))
  }

  /**
    * Applies a transform on each pair of series in this RDD. Use with caution as for n keys, this produces n^2 records, so it can explode your data quite quickly
    * @param binaryTransform Binary transform to apply to each pair of series
    * @param crossType The types of pairs that you would like
    * @param ordering ordering of the keys, required if a cross type other than ALL is given
    * @param keyFilter filter on the pairs of keys
    * @tparam VALUEOUT Output type of the transform
    * @return A new TimeSeriesRDD with keys being a tuple of (KEY,KEY), where KEY is the original key type, and the values being the result of the transform, for each pair
    */
  def pairWiseTransform[VALUEOUT: ClassTag](binaryTransform: BinaryTransform[VALUE, VALUE, VALUEOUT], crossType: CrossType.CrossType = CrossType.ALL, ordering: Ordering[KEY] = null, keyFilter: (KEY, KEY) => Boolean = (k1: KEY, k2: KEY) => true): TimeSeriesRDD[(KEY, KEY), VALUEOUT] = {
    // An ordering is needed only to compare keys for SMALLER and LARGER, so ALL may pass null.
    if(crossType != CrossType.ALL && ordering == null){
      throw new IllegalArgumentException("if cross type is specified, you must give an ordering")
    }
    // Holds one lazily defined RDD per key; they are unioned at the end to form the result.
    val rddBuffer = new mutable.ArrayBuffer[RDD[((KEY, KEY), ObservationCollection[VALUEOUT])]]()

    // Builds every pair whose left key is key: selects partner series, ships them to executors as
    // a broadcast, and crosses them with this key's own record. Example with keys a, b, c, SMALLER
    // and natural ordering: b pairs with a, c with a and b, a with nothing, giving (b,a), (c,a),
    // (c,b); ALL gives nine pairs, including (a,a).
    def pairWiseKey(key: KEY): Unit ={
      // keyFilter receives the outer key first and the candidate partner second; a candidate must
      // pass both the cross-type test and this filter.
      val filteredSeries = rdd.filter(keySeries => {
        // keep if we are doing all cross types, or if we are doing smaller cross and the right key is less than the left (this is so we dont get duplicate transforms for symmetric transforms),
        // or if we are doing larger cross, and the right key is greater than (for the same reason stated previously)
        (crossType == CrossType.ALL || (crossType == CrossType.SMALLER && ordering.lt(keySeries._1, key)) || (crossType == CrossType.LARGER && ordering.gt(keySeries._1, key))) && keyFilter(key, keySeries._1)
      })

      // collect is an action, so the partner series for each key are pulled to the driver here,
      // inside the loop, and then held in a broadcast on every executor.
      val otherSeries = rdd.sparkContext.broadcast(filteredSeries.collect())
      // Every record with this key is paired with every broadcast partner; the output key is (this
      // key, partner key) and the value is the binary transform of the two series.
      rddBuffer += rdd.filter(_._1 == key).flatMap(keySeries => otherSeries.value.map(other =>
        ((keySeries._1, other._1), TransformFunctions.transformSeries(keySeries._2, other._2, binaryTransform))
      ))
    }

    // Each key scans rdd twice, once in the collect above and once in its filter, so caching keeps
    // the source from being recomputed for every key.
    rdd.cache()

    // Runs sequentially on the driver with one collect job per key, so run time grows with the
    // number of keys as well as with the n squared output records.
    keys.foreach(key => pairWiseKey(key))

    // By this point every partner set has been collected into a broadcast; the per-key filter RDDs
    // in the buffer are still lazy and read the source again, uncached, when the result is
    // evaluated.
    rdd.unpersist()
    // Unions the per-key RDDs into one; when there are no keys the buffer is empty and the union
    // has no records.
    new TimeSeriesRDD(rdd.sparkContext.union(rddBuffer.seq))
  }

  /**
    * Apply a reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param f reduce function
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  @Deprecated
  def reduceSeries[VALUEOUT: ClassTag](f: (ObservationCollection[VALUE]) => VALUEOUT): RDD[(KEY, VALUEOUT)] = {
    // A plain map per record: f sees the whole collection at once, and the result is a bare RDD of
    // (key, value) rather than a TimeSeriesRDD.
    rdd.map(x => (x._1, f.apply(x._2)))
  }

  /**
    * Apply a reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param f reduce function
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  def reduce[VALUEOUT: ClassTag](f: (ObservationCollection[VALUE]) => VALUEOUT): RDD[(KEY, VALUEOUT)] = {
    // Whole-series reduction per key, identical to reduceSeries.
    rdd.map(x => (x._1, f.apply(x._2)))
  }

  /**
    * Apply a reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param otherTsRdd Second TimeSeriesRdd, which will be inner joined with this series. Inner Join means that only keys that show up in both RDDs
    *                  will have the transform applied.
    * @param f reduce function. The first argument is the series from this RDD, and the second argument is the series from otherTsRdd.
    * @tparam VALUE2 type of the values in the second TimeSeriesRDD
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  @Deprecated
  def reduceSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](otherTsRdd: TimeSeriesRDD[KEY, VALUE2], f: (ObservationCollection[VALUE], ObservationCollection[VALUE2]) => VALUEOUT): RDD[(KEY, VALUEOUT)] = {
    // Spark's key-wise inner join: keys missing from either side are dropped, and a key repeated
    // on one side yields one result per matching pair.
    rdd.join(otherTsRdd.rdd).mapValues(seriesPair => f(seriesPair._1, seriesPair._2))
  }

  /**
    * Apply a reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param otherTsRdd Second TimeSeriesRdd, which will be inner joined with this series. Inner Join means that only keys that show up in both RDDs
    *                  will have the transform applied.
    * @param f reduce function. The first argument is the series from this RDD, and the second argument is the series from otherTsRdd.
    * @tparam VALUE2 type of the values in the second TimeSeriesRDD
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  def reduce[VALUE2: ClassTag, VALUEOUT: ClassTag](otherTsRdd: TimeSeriesRDD[KEY, VALUE2], f: (ObservationCollection[VALUE], ObservationCollection[VALUE2]) => VALUEOUT): RDD[(KEY, VALUEOUT)] = {
    // Inner join on keys, then f is called on each pair of series.
    rdd.join(otherTsRdd.rdd).mapValues(seriesPair => f(seriesPair._1, seriesPair._2))
  }

  /**
    * Apply a unary reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param unaryReducer reducer function
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  @Deprecated
  def reduceSeries[VALUEOUT: ClassTag](unaryReducer: UnaryReducer[VALUE, VALUEOUT]): RDD[(KEY, VALUEOUT)] = {
    // Wraps the whole series as one Segment so that a segment reducer can run over it.
    reduceSeries((series: ObservationCollection[VALUE]) => { unaryReducer.reduceSegment(Segment.fromSeries(series))})
  }

  /**
    * Apply a unary reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param unaryReducer reducer function
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  def reduce[VALUEOUT: ClassTag](unaryReducer: UnaryReducer[VALUE, VALUEOUT]): RDD[(KEY, VALUEOUT)] = {
    // Series-as-one-Segment reduction, delegating to reduceSeries.
    reduceSeries((series: ObservationCollection[VALUE]) => { unaryReducer.reduceSegment(Segment.fromSeries(series))})
  }

  /**
    * Apply a binary reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param otherTsRdd Second TimeSeriesRdd, which will be inner joined with this series. Inner Join means that only keys that show up in both RDDs
    *                  will have the transform applied.
    * @param binaryReducer reduce function
    * @tparam VALUE2 type of the values in the second TimeSeriesRDD
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  @Deprecated
  def reduceSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](otherTsRdd: TimeSeriesRDD[KEY, VALUE2])(binaryReducer: BinaryReducer[VALUE, VALUE2, VALUEOUT]): RDD[(KEY, VALUEOUT)] = {
    // Inner-joins by key, wraps both collections as segments and reduces them together.
    rdd.join(otherTsRdd.rdd).mapValues(seriesPair => binaryReducer.reduceSegment(Segment.fromSeries(seriesPair._1), Segment.fromSeries(seriesPair._2)))
  }

  /**
    * Apply a binary reduce operation to each series. This applies no partial aggregation, so the function that is passed in will receive
    * every observation in one partition, so this can risk running out of memory
    * @param otherTsRdd Second TimeSeriesRdd, which will be inner joined with this series. Inner Join means that only keys that show up in both RDDs
    *                  will have the transform applied.
    * @param binaryReducer reduce function
    * @tparam VALUE2 type of the values in the second TimeSeriesRDD
    * @tparam VALUEOUT The output type of the reduce function
    * @return An RDD where each record is the key, and the result of the applied reduce function to the series corresponding to that key
    */
  def reduce[VALUE2: ClassTag, VALUEOUT: ClassTag](otherTsRdd: TimeSeriesRDD[KEY, VALUE2])(binaryReducer: BinaryReducer[VALUE, VALUE2, VALUEOUT]): RDD[(KEY, VALUEOUT)] = {
    // Key-wise inner join, then both series are reduced together as segments.
    rdd.join(otherTsRdd.rdd).mapValues(seriesPair => binaryReducer.reduceSegment(Segment.fromSeries(seriesPair._1), Segment.fromSeries(seriesPair._2)))
  }

  /**
    * Inner align the series of this TimeSeriesRDD to the series in the provided TimeSeriesRDD
    * @param timeSeriesRDD TimeSeriesRDD to align with
    * @return Aligned values, if a series existed in one rdd, but did not exist in the other (or did not have overlapping
    *        observations), then it is not returned
    */
  @Deprecated
  def innerAlignSeries[VALUE2](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2]):(TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, VALUE2]) = {
    // VALUE2 has no context bound here, so a ClassTag built by fakeClassTag is supplied explicitly
    // to the calls that need one.
    val vtag: ClassTag[VALUE2] = TimeSeriesRDD.fakeClassTag

    // Pairs values at matching ticks with an inner join, then splits each pair into two series;
    // the first mapSeriesValue infers its tag, the second is given vtag. Both halves come from the
    // same joined series, so they share the same ticks.
    val joined: TimeSeriesRDD[KEY, (VALUE, VALUE2)] = innerJoinSeries[VALUE2, (VALUE,VALUE2)](timeSeriesRDD)((x: VALUE, y: VALUE2) => (x,y))
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue[VALUE2](x => x._2)(vtag))
  }

  /**
    * Inner align the series of this TimeSeriesRDD to the series in the provided TimeSeriesRDD
    * @param timeSeriesRDD TimeSeriesRDD to align with
    * @return Aligned values, if a series existed in one rdd, but did not exist in the other (or did not have overlapping
    *        observations), then it is not returned
    */
  def innerAlign[VALUE2](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2]):(TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, VALUE2]) = {
    // Tag for VALUE2 obtained from fakeClassTag, as in innerAlignSeries.
    val vtag: ClassTag[VALUE2] = TimeSeriesRDD.fakeClassTag

    // Joins into (left, right) tuples and splits them into two series with identical ticks.
    val joined: TimeSeriesRDD[KEY, (VALUE, VALUE2)] = innerJoinSeries[VALUE2, (VALUE,VALUE2)](timeSeriesRDD)((x: VALUE, y: VALUE2) => (x,y))
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue[VALUE2](x => x._2)(vtag))
  }

  /**
    * Performs an Inner Join on the two TimeSeries Rdds.
    * @param timeSeriesRDD TimeSeriesRDD to innerjoin with
    * @param combiner Function to apply to corresponding values once they are joined
    * @tparam VALUE2 Type of values in the series that we are joining with
    * @tparam OUTPUT resulting type of the values after combine is applied
    * @return Joined time series
    */
  @Deprecated
  def innerJoinSeries[VALUE2, OUTPUT](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2])(combiner: (VALUE, VALUE2) => OUTPUT):  TimeSeriesRDD[KEY, OUTPUT] = {
    // Neither VALUE2 nor OUTPUT has a context bound, so both tags come from fakeClassTag and are
    // passed explicitly together with this class's own implicit tags.
    val vtag: ClassTag[VALUE2] = TimeSeriesRDD.fakeClassTag
    val vtag2: ClassTag[OUTPUT] = TimeSeriesRDD.fakeClassTag

    // Wraps the Scala combiner as a binary map function and builds the core inner-join transform
    // from it.
    val transform = JoinTransformers.innerJoin(TSFunctionUtils.bMapFunction[VALUE, VALUE2, OUTPUT](combiner))
    // JoinType.Inner makes determineJoinBounds use the left series' first and last ticks as the
    // slice window.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, OUTPUT](this, timeSeriesRDD)(TimeSeriesRDD.JoinType.Inner, transform)(implicitly[ClassTag[KEY]], implicitly[ClassTag[VALUE]], vtag, vtag2)
  }

  /**
    * Performs an Inner Join on the two TimeSeries Rdds.
    * @param timeSeriesRDD TimeSeriesRDD to innerjoin with
    * @param combiner Function to apply to corresponding values once they are joined
    * @tparam VALUE2 Type of values in the series that we are joining with
    * @tparam OUTPUT resulting type of the values after combine is applied
    * @return Joined time series
    */
  def innerJoin[VALUE2, OUTPUT](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE2])(combiner: (VALUE, VALUE2) => OUTPUT):  TimeSeriesRDD[KEY, OUTPUT] = {
    // Tags from fakeClassTag for the two unbounded type parameters.
    val vtag: ClassTag[VALUE2] = TimeSeriesRDD.fakeClassTag
    val vtag2: ClassTag[OUTPUT] = TimeSeriesRDD.fakeClassTag

    // Core inner-join transform built from the wrapped combiner.
    val transform = JoinTransformers.innerJoin(TSFunctionUtils.bMapFunction[VALUE, VALUE2, OUTPUT](combiner))
    // Slices each joined series to the left series' tick range, as in innerJoinSeries.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, OUTPUT](this, timeSeriesRDD)(TimeSeriesRDD.JoinType.Inner, transform)(implicitly[ClassTag[KEY]], implicitly[ClassTag[VALUE]], vtag, vtag2)
  }

  /**
    * Fully align this RDD with the one that is passed in, and interpolate using the corresponding interpolators when necessary. If no interpolators are passed in,
    * then the interpolated values are null.
    * @param tsRDD rdd to align with
    * @param leftInterpolator Interpolator to use for this (left) rdd
    * @param rightInterpolator Interpolator to use for the other (right) rdd
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. Both of these TimeSeriesRDDs have values that are options. If for a given timestamp an observation did not exist in that series, then
    *        the observation is None. Otherwise, the observation is Some(Observation).
    */
  @Deprecated
  def fullAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(leftInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None, rightInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    // Every tuple carries Option values, so observations absent on either side appear as None in
    // the matching half.
    val joined: TimeSeriesRDD[KEY, (Option[VALUE], Option[VALUE2])] = fullJoinSeries[VALUE2, (Option[VALUE], Option[VALUE2])](tsRDD)((x: Option[VALUE], y: Option[VALUE2]) => (x,y))(leftInterpolator, rightInterpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Fully align this RDD with the one that is passed in, and interpolate using the corresponding interpolators when necessary. If no interpolators are passed in,
    * then the interpolated values are null.
    * @param tsRDD rdd to align with
    * @param leftInterpolator Interpolator to use for this (left) rdd
    * @param rightInterpolator Interpolator to use for the other (right) rdd
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. Both of these TimeSeriesRDDs have values that are options. If for a given timestamp an observation did not exist in that series, then
    *        the observation is None. Otherwise, the observation is Some(Observation).
    */
  def fullAlign[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(leftInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None, rightInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    // Full join into Option pairs, then split into the two halves.
    val joined: TimeSeriesRDD[KEY, (Option[VALUE], Option[VALUE2])] = fullJoinSeries[VALUE2, (Option[VALUE], Option[VALUE2])](tsRDD)((x: Option[VALUE], y: Option[VALUE2]) => (x,y))(leftInterpolator, rightInterpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * outer join this RDD with the one that is passed in, and interpolate using the corresponding interpolators when necessary. If no interpolators are passed in,
    * then the interpolated values are null.
    * @param tsRDD rdd to join with
    * @param leftInterpolator Interpolator to use for this (left) rdd
    * @param rightInterpolator Interpolator to use for the other (right) rdd
    * @param combine Function to apply to once the series are joined
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  @Deprecated
  def fullJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (Option[VALUE], Option[VALUE2]) => VALUEOUT)(leftInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None, rightInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // The core join passes null where a side has no value, and this adapter turns that null into
    // None. The test is on the value itself, so a genuine null in the data also arrives as None;
    // if both are null the first branch is taken, giving (None, Some(null)).
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(tOrNull == null){
        combine(None, Some(t2OrNull))
      }else if(t2OrNull == null){
        combine(Some(tOrNull), None)
      }else{
        combine(Some(tOrNull), Some(t2OrNull))
      }
    }
    // Without an interpolator, missing left values are filled with null, which javaCombine turns
    // into None. Example: left ticks 1 and 2, right ticks 2 and 3; tick 3 combines as (None,
    // Some(right value at 3)), and the Full bounds keep ticks 1 to 3.
    val lInt = leftInterpolator.getOrElse((history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timeTick: Long) =>
      null.asInstanceOf[VALUE]
    )
    // Same null default for the right side, so missing right values reach combine as None.
    val rInt = rightInterpolator.getOrElse((history: ObservationCollection[VALUE2], future: ObservationCollection[VALUE2], timeTick: Long) =>
      null.asInstanceOf[VALUE2]
    )

    // Both interpolators are wrapped in Some, so the core join always receives a function, whether
    // supplied or the null default.
    val transform = JoinTransformers.fullJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)), TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // JoinType.Full slices from the earlier first tick to the later last tick. The key-level
    // pairing is still Spark's inner join, so a key present in only one RDD has no record in the
    // result.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Full, transform)
  }

  /**
    * Fully join this RDD with the one that is passed in, and interpolate using the corresponding interpolators when necessary. If no interpolators are passed in,
    * then the interpolated values are null.
    * @param tsRDD rdd to join with
    * @param leftInterpolator Interpolator to use for this (left) rdd
    * @param rightInterpolator Interpolator to use for the other (right) rdd
    * @param combine Function to apply to once the series are joined
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  def fullJoin[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (Option[VALUE], Option[VALUE2]) => VALUEOUT)(leftInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None, rightInterpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Null-to-Option adapter for the full join; a side that is null becomes None, and both null
    // gives (None, Some(null)).
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(tOrNull == null){
        combine(None, Some(t2OrNull))
      }else if(t2OrNull == null){
        combine(Some(tOrNull), None)
      }else{
        combine(Some(tOrNull), Some(t2OrNull))
      }
    }
    // Null default when no left interpolator is given.
    val lInt = leftInterpolator.getOrElse((history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timeTick: Long) =>
      null.asInstanceOf[VALUE]
    )
    // Null default when no right interpolator is given.
    val rInt = rightInterpolator.getOrElse((history: ObservationCollection[VALUE2], future: ObservationCollection[VALUE2], timeTick: Long) =>
      null.asInstanceOf[VALUE2]
    )

    // Full-join transform with both interpolators always present.
    val transform = JoinTransformers.fullJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)), TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // Full bounds span both series' ranges; keys missing from one RDD are not in the output.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Full, transform)
  }

  /**
    * Left align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does not have values that are options. The second TimeSeriesRdd does have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  @Deprecated
  def leftAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    val joined: TimeSeriesRDD[KEY, (VALUE, Option[VALUE2])] = leftJoinSeries[VALUE2, (VALUE, Option[VALUE2])](tsRDD)((x: VALUE, y: Option[VALUE2]) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Left align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does not have values that are options. The second TimeSeriesRdd does have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  def leftAlign[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    val joined: TimeSeriesRDD[KEY, (VALUE, Option[VALUE2])] = leftJoinSeries[VALUE2, (VALUE, Option[VALUE2])](tsRDD)((x: VALUE, y: Option[VALUE2]) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Left join this RDD with the one that is passed in, and interpolate using the provided right interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  @Deprecated
  def leftJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (VALUE, Option[VALUE2]) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Only the right side can be missing in a left join, so only t2 is tested for null and the
    // left value is passed through as it is.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(t2OrNull == null){
        combine(tOrNull, None)
      }else{
        combine(tOrNull, Some(t2OrNull))
      }
    }

    // With no interpolator, missing right values become null and reach combine as None.
    val rInt = interpolator.getOrElse((history: ObservationCollection[VALUE2], future: ObservationCollection[VALUE2], timeTick: Long) =>
      null.asInstanceOf[VALUE2]
    )

    // Only a right interpolator is given, because the left series decides which ticks exist.
    val transform = JoinTransformers.leftJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // Left bounds: the result is sliced to the left series' first and last tick, so left ticks 1
    // to 5 with right 3 to 8 give 1 to 5.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Left, transform)
  }

  /**
    * Left join this RDD with the one that is passed in, and interpolate using the provided right interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  def leftJoin[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (VALUE, Option[VALUE2]) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Left-join adapter: a null right value becomes None, the left value is used unchanged.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(t2OrNull == null){
        combine(tOrNull, None)
      }else{
        combine(tOrNull, Some(t2OrNull))
      }
    }

    // Null default for missing right values.
    val rInt = interpolator.getOrElse((history: ObservationCollection[VALUE2], future: ObservationCollection[VALUE2], timeTick: Long) =>
      null.asInstanceOf[VALUE2]
    )

    val transform = JoinTransformers.leftJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // Sliced to the left series' range, as in leftJoinSeries.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Left, transform)
  }

  /**
    * Right align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does have values that are options. The second TimeSeriesRdd does not have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  @Deprecated
  def rightAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, VALUE2]) = {
    val joined: TimeSeriesRDD[KEY, (Option[VALUE], VALUE2)] = rightJoinSeries[VALUE2, (Option[VALUE], VALUE2)](tsRDD)((x: Option[VALUE], y: VALUE2) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Right align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does have values that are options. The second TimeSeriesRdd does not have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  def rightAlign[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, VALUE2]) = {
    val joined: TimeSeriesRDD[KEY, (Option[VALUE], VALUE2)] = rightJoinSeries[VALUE2, (Option[VALUE], VALUE2)](tsRDD)((x: Option[VALUE], y: VALUE2) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Right join this RDD with the one that is passed in, and interpolate using the provided left interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  @Deprecated
  def rightJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (Option[VALUE], VALUE2) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Mirror of the left join: only the left value is tested, and null becomes None.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(tOrNull == null){
        combine(None, t2OrNull)
      }else{
        combine(Some(tOrNull), t2OrNull)
      }
    }

    // Missing left values default to null, reaching combine as None.
    val lInt = interpolator.getOrElse((history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timeTick: Long) =>
      null.asInstanceOf[VALUE]
    )

    // Only a left interpolator is given, because the right series decides which ticks exist.
    val transform = JoinTransformers.rightJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)))
    // Right bounds: the result spans the right series' first to last tick, so left 1 to 5 with
    // right 3 to 8 give 3 to 8.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Right, transform)
  }

  /**
    * Right join this RDD with the one that is passed in, and interpolate using the provided left interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  def rightJoin[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (Option[VALUE], VALUE2) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Right-join adapter: a null left value becomes None.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(tOrNull == null){
        combine(None, t2OrNull)
      }else{
        combine(Some(tOrNull), t2OrNull)
      }
    }

    // Null default for missing left values.
    val lInt = interpolator.getOrElse((history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timeTick: Long) =>
      null.asInstanceOf[VALUE]
    )

    val transform = JoinTransformers.rightJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)))
    // Sliced to the right series' range, as in rightJoinSeries.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Right, transform)
  }

  /**
    * Left outer align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does not have values that are options. The second TimeSeriesRdd does have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  @Deprecated
  def leftOuterAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    // Left outer join into (value, Option) pairs, then split into two series.
    val joined: TimeSeriesRDD[KEY, (VALUE, Option[VALUE2])] = leftOuterJoinSeries[VALUE2, (VALUE, Option[VALUE2])](tsRDD)((x: VALUE, y: Option[VALUE2]) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Left outer align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does not have values that are options. The second TimeSeriesRdd does have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  def leftOuterAlign[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  (TimeSeriesRDD[KEY, VALUE], TimeSeriesRDD[KEY, Option[VALUE2]]) = {
    // Same split as leftOuterAlignSeries: plain left values and optional right values.
    val joined: TimeSeriesRDD[KEY, (VALUE, Option[VALUE2])] = leftOuterJoinSeries[VALUE2, (VALUE, Option[VALUE2])](tsRDD)((x: VALUE, y: Option[VALUE2]) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Left outer join this RDD with the one that is passed in, and interpolate using the provided right interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  @Deprecated
  def leftOuterJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (VALUE, Option[VALUE2]) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Same null-to-None adapter as leftJoin; only the right value can be absent.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(t2OrNull == null){
        combine(tOrNull, None)
      }else{
        combine(tOrNull, Some(t2OrNull))
      }
    }

    // Null default for missing right values.
    val rInt = interpolator.getOrElse((history: ObservationCollection[VALUE2], future: ObservationCollection[VALUE2], timeTick: Long) =>
      null.asInstanceOf[VALUE2]
    )

    // The transform comes from JoinTransformers.leftOuterJoin, with the right interpolator always
    // supplied.
    val transform = JoinTransformers.leftOuterJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // LeftOuter shares the Left window in determineJoinBounds: the left series' first to last
    // tick.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.LeftOuter, transform)
  }

  /**
    * Left outer join this RDD with the one that is passed in, and interpolate using the provided right interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  def leftOuterJoin[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (VALUE, Option[VALUE2]) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE2], Long) => VALUE2] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Right value tested for null and wrapped in Option; left value passed through.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(t2OrNull == null){
        combine(tOrNull, None)
      }else{
        combine(tOrNull, Some(t2OrNull))
      }
    }

    // Null default for the right side.
    val rInt = interpolator.getOrElse((history: ObservationCollection[VALUE2], future: ObservationCollection[VALUE2], timeTick: Long) =>
      null.asInstanceOf[VALUE2]
    )

    val transform = JoinTransformers.leftOuterJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE2](Some(rInt)))
    // Left-series window, as in leftOuterJoinSeries.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.LeftOuter, transform)
  }

  /**
    * Right outer align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does have values that are options. The second TimeSeriesRdd does not have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  @Deprecated
  def rightOuterAlignSeries[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, VALUE2]) = {
    // Right outer join into (Option, value) pairs, then split into two series.
    val joined: TimeSeriesRDD[KEY, (Option[VALUE], VALUE2)] = rightOuterJoinSeries[VALUE2, (Option[VALUE], VALUE2)](tsRDD)((x: Option[VALUE], y: VALUE2) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Right outer align this RDD with the one that is passed in, and interpolate using the provided interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to align with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return Tuple of two TimeSeriesRDDs. The first of these TimeSeriesRDDs does have values that are options. The second TimeSeriesRdd does not have values
    *         that are options. If for a given timestamp an observation did not exist in that series, then
    *         the observation is None. Otherwise, the observation is Some(Observation).
    */
  def rightOuterAlign[VALUE2: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  (TimeSeriesRDD[KEY, Option[VALUE]], TimeSeriesRDD[KEY, VALUE2]) = {
    // Same split as rightOuterAlignSeries.
    val joined: TimeSeriesRDD[KEY, (Option[VALUE], VALUE2)] = rightOuterJoinSeries[VALUE2, (Option[VALUE], VALUE2)](tsRDD)((x: Option[VALUE], y: VALUE2) => (x,y))(interpolator)
    (joined.mapSeriesValue(x => x._1), joined.mapSeriesValue(x => x._2))
  }

  /**
    * Right outer join this RDD with the one that is passed in, and interpolate using the provided left interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  @Deprecated
  def rightOuterJoinSeries[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (Option[VALUE], VALUE2) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Left value tested for null and turned into None; right value passed through.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(tOrNull == null){
        combine(None, t2OrNull)
      }else{
        combine(Some(tOrNull), t2OrNull)
      }
    }

    // Null default for missing left values.
    val lInt = interpolator.getOrElse((history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timeTick: Long) =>
      null.asInstanceOf[VALUE]
    )

    // Transform from JoinTransformers.rightOuterJoin with the left interpolator always supplied.
    val transform = JoinTransformers.rightOuterJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)))
    // JoinType.Right selects the right series' first to last tick as the window.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Right, transform)
  }

  /**
    * Right outer join this RDD with the one that is passed in, and interpolate using the provided left interpolator when necessary. If no interpolator is passed in,
    * then interpolated values are null.
    * @param tsRDD rdd to join with
    * @param interpolator Interpolator to use
    * @tparam VALUE2 type of the second rdd
    * @return joined Rdd. If during the combine step the observation does not exist, then the interpolator
    *         is used to fill that value, and then the combine function is applied.
    */
  def rightOuterJoin[VALUE2: ClassTag, VALUEOUT: ClassTag](tsRDD: TimeSeriesRDD[KEY, VALUE2])(combine: (Option[VALUE], VALUE2) => VALUEOUT)(interpolator: Option[(com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], com.ibm.research.time_series.core.utils.ObservationCollection[VALUE], Long) => VALUE] = None):  TimeSeriesRDD[KEY, VALUEOUT] = {
    // Same null-to-None adapter for the left side as rightOuterJoinSeries.
    val javaCombine = (tOrNull: VALUE, t2OrNull: VALUE2) => {
      if(tOrNull == null){
        combine(None, t2OrNull)
      }else{
        combine(Some(tOrNull), t2OrNull)
      }
    }

    // Null default for the left side.
    val lInt = interpolator.getOrElse((history: ObservationCollection[VALUE], future: ObservationCollection[VALUE], timeTick: Long) =>
      null.asInstanceOf[VALUE]
    )

    val transform = JoinTransformers.rightOuterJoin[VALUE, VALUE2, VALUEOUT](FunctionConverterUtils.bMapFunctionToJava[VALUE, VALUE2, VALUEOUT](javaCombine), TSFunctionUtils.interpolateFunction[VALUE](Some(lInt)))
    // Window from the right series' range.
    TimeSeriesRDD.joinRDDAndTransform[KEY, VALUE, VALUE2, VALUEOUT](this, tsRDD)(TimeSeriesRDD.JoinType.Right, transform)
  }

  /**
    * Union the series in this rdd with the series in the other series
    * @param other Rdd to union
    * @return New TimeSeriesRDD that is the union of the two
    */
  @Deprecated
  def unionSeries(other: TimeSeriesRDD[KEY, VALUE]): TimeSeriesRDD[KEY, VALUE] = {
    // For keys present in both RDDs, both collections are poured into one builder, the left one
    // first.
    val inner = rdd.join(other.rdd).map(x => {
      val key = x._1
      val sets = x._2

      val tsBuilder = Observations.newBuilder[VALUE]()
      tsBuilder.addAll(sets._1)
      tsBuilder.addAll(sets._2)
      (key, tsBuilder.result())
    })

    // fullOuterJoin yields every key found in either RDD, with None for a side that lacks it; only
    // defined sides are added to the builder. Shared keys are kept only from inner.
    val fullOuter = rdd.fullOuterJoin(other.rdd).filter(x => x._2._1.isEmpty || x._2._2.isEmpty).map(x => {
      val key = x._1
      val sets = x._2
      val tsBuilder =  Observations.newBuilder[VALUE]()

      if(sets._1.isDefined) tsBuilder.addAll(sets._1.get)
      if(sets._2.isDefined) tsBuilder.addAll(sets._2.get)
      (key, tsBuilder.result())
    })

    new TimeSeriesRDD(inner.union(fullOuter))
  }

  /**
    * Union the series in this rdd with the series in the other series
    * @param other Rdd to union
    * @return New TimeSeriesRDD that is the union of the two
    */
  def union(other: TimeSeriesRDD[KEY, VALUE]): TimeSeriesRDD[KEY, VALUE] = {
    // Keys in both RDDs: one builder receives the left then the right collection.
    val inner = rdd.join(other.rdd).map(x => {
      val key = x._1
      val sets = x._2

      val tsBuilder = Observations.newBuilder[VALUE]()
      tsBuilder.addAll(sets._1)
      tsBuilder.addAll(sets._2)
      (key, tsBuilder.result())
    })

    // Keys found on only one side; a missing side is None and is skipped.
    val fullOuter = rdd.fullOuterJoin(other.rdd).filter(x => x._2._1.isEmpty || x._2._2.isEmpty).map(x => {
      val key = x._1
      val sets = x._2
      val tsBuilder =  Observations.newBuilder[VALUE]()

      if(sets._1.isDefined) tsBuilder.addAll(sets._1.get)
      if(sets._2.isDefined) tsBuilder.addAll(sets._2.get)
      (key, tsBuilder.result())
    })

    new TimeSeriesRDD(inner.union(fullOuter))
  }

  /**
    * Forecast each series in this RDD using the passed in observation forecasting model
    * @param numPredictions Number of predictions to make for each series
    * @param observationForecastingModel Observation forecasting model to use
    * @param confidence Confidence percentile to determine intervals
    * @return A new TimeSeriesRDD where each record has the values in the series replaced with their forecasted [[Prediction]]
    */
  @Deprecated
  def forecastSeries(numPredictions: Int, observationForecastingModel: ObservationForecastingModel[VALUE], confidence: Double): TimeSeriesRDD[KEY, Prediction[VALUE]] = {
    // The same model object is serialized into each task and applied to every series;
    // numPredictions and confidence are passed through unchanged.
    mapSeries(series => TransformFunctions.forecastSeries(series, observationForecastingModel, numPredictions, confidence))
  }

  /**
    * Forecast each series in this RDD using the passed in observation forecasting model
    * @param numPredictions Number of predictions to make for each series
    * @param observationForecastingModel Observation forecasting model to use
    * @param confidence Confidence percentile to determine intervals
    * @return A new TimeSeriesRDD where each record has the values in the series replaced with their forecasted [[com.ibm.research.time_series.core.utils.Prediction]]
    */
  def forecast(numPredictions: Int, observationForecastingModel: ObservationForecastingModel[VALUE], confidence: Double): TimeSeriesRDD[KEY, Prediction[VALUE]] = {
    // One shared model applied per series, as in forecastSeries.
    mapSeries(series => TransformFunctions.forecastSeries(series, observationForecastingModel, numPredictions, confidence))
  }

  /**
    * Forecast each series in this RDD using the passed in forecasting model for the corresponding key in the passed in map
    * @param numPredictions Number of predictions to make for each series
    * @param modelMap Map of keys to forecasting model
    * @param confidence Confidence percentile to determine intervals
    * @return A new TimeSeriesRDD where each record has the values in the series replaced with their forecasted [[Prediction]]
    */
  @Deprecated
  def forecastSeries(numPredictions: Int, modelMap: Map[KEY, ObservationForecastingModel[VALUE]], confidence: Double): TimeSeriesRDD[KEY, Prediction[VALUE]] = {
    // modelMap is captured in the closure and shipped to executors; Map.apply throws
    // NoSuchElementException for a key without a model, which fails the task.
    mapSeriesWithKey((key, series) => {
      TransformFunctions.forecastSeries(series, modelMap(key), numPredictions, confidence)
    })
  }

  /**
    * Forecast each series in this RDD using the passed in forecasting model for the corresponding key in the passed in map
    * @param numPredictions Number of predictions to make for each series
    * @param modelMap Map of keys to forecasting model
    * @param confidence Confidence percentile to determine intervals
    * @return A new TimeSeriesRDD where each record has the values in the series replaced with their forecasted [[Prediction]]
    */
  def forecast(numPredictions: Int, modelMap: Map[KEY, ObservationForecastingModel[VALUE]], confidence: Double): TimeSeriesRDD[KEY, Prediction[VALUE]] = {
    // Per-key model lookup; every key in the RDD needs an entry in modelMap.
    mapSeriesWithKey((key, series) => {
      TransformFunctions.forecastSeries(series, modelMap(key), numPredictions, confidence)
    })
  }

  /**
    * Slice all of the series in this RDD to between the two times
    * @param start start time to slice
    * @param end end time to slice
    * @return TimeSeriesRDD sliced to only contain observations between the two values
    */
  def sliceSeries(start: Long, end: Long): TimeSeriesRDD[KEY, VALUE] = {
    // Converts each collection to a local time series and keeps the values between start and end
    // through getValues.
    new TimeSeriesRDD(mapSeries(s => s.toTimeSeries().getValues(start, end)).rdd)
  }

  /**
    * Slice all of the series in this RDD to between the two times
    * @param start start time to slice
    * @param end end time to slice
    * @param timeUnit TimeUnit that the times are in
    * @return TimeSeriesRDD sliced to only contain observations between the two values
    */
  def sliceSeries(start: ZonedDateTime, end: ZonedDateTime, timeUnit: TimeUnit): TimeSeriesRDD[KEY, VALUE] = {
    // Both bounds are converted with the same unit, which must match the unit of the stored ticks;
    // convertToEpoch decides which units are honoured.
    sliceSeries(TimeSeriesRDD.convertToEpoch(start, timeUnit), TimeSeriesRDD.convertToEpoch(end, timeUnit))
  }

  /**
    * Converts a [[TimeSeriesRDD]] to a [[LongTimeSeriesRDD]] by flattening every series into (timeTick, value) pairs.
    * @return A [[LongTimeSeriesRDD]] containing the observations of all series
    */
  @Experimental
  def toLongTimeSeriesRDD(): LongTimeSeriesRDD[VALUE] = {
    // Keys are discarded and every observation of every series becomes one (tick, value) record,
    // so observations from different keys at the same tick sit side by side in the flattened RDD.
    LongTimeSeriesRDD.rdd(rdd.flatMap(x => x._2.asScala.map(obs => (obs.getTimeTick, (obs.getValue)))))
  }

  @Experimental
  def toSeriesStatistics(extractDouble: Option[VALUE => Double] = None, rankValues: Option[Ordering[VALUE]] = None): RDD[(KEY, TimeSeriesStatistics[VALUE])] = {
    // mapValues keeps each key and the RDD's partitioner; the optional extractor and ranking are
    // passed straight to the per-series statistics.
    rdd.mapValues(series => series.seriesStatistics(extractDouble, rankValues))
  }

  def toDataFrame(sparkSession: SparkSession, rowOp: (Long, KEY, VALUE) => Row, schema: StructType): DataFrame  = {
    // Emits one Row per observation by calling rowOp with (tick, key, value); schema must describe
    // the rows that rowOp builds.
    sparkSession.createDataFrame(rdd.flatMap(kv => kv._2.map(obs => rowOp(obs.timeTick, kv._1, obs.value))), schema)
  }

}

/**
 * Factory methods for TimeSeriesRDD, implicit extensions for particular value types, and the join
 * and conversion helpers that the class methods call.
 */
object TimeSeriesRDD extends Serializable{

  /**
   * Implicit conversion that gives a TimeSeriesRDD of Segment values the methods of
   * SegmentTimeSeriesRDDFunctions, supplying both ClassTags.
   */
  implicit def toSegmentTimeSeriesFunctions[K, V](tsRDD: TimeSeriesRDD[K, Segment[V]])(implicit ktag: ClassTag[K], vtag: ClassTag[V]): SegmentTimeSeriesRDDFunctions[K, V] = new SegmentTimeSeriesRDDFunctions(tsRDD)

  implicit class GenericTimeSeriesRDDFunctions[K, T](tsRDD: TimeSeriesRDD[K, T]) {
    /**
     * describe runs the core library's describe on each series locally and returns one Stats per
     * key.
     */
    def describe: RDD[(K, Stats[T])] = tsRDD.reduceSeries((series: ObservationCollection[T]) => series.toTimeSeries().describe)
  }

  implicit class DoubleTimeSeriesRDDFunctions[K](tsRDD: TimeSeriesRDD[K, Double]) {
    /**
     * For Double series, describe uses the numeric describe from the transforms library and
     * returns NumericStats per key.
     */
    def describe: RDD[(K, NumericStats)] = tsRDD.reduceSeries((series: ObservationCollection[Double]) => toDoubleTimeSeriesFunctions(series.toTimeSeries()).describe)
  }

  /**
    * Create a TimeSeriesRDD from a JavaPairRDD where each record is a key, and a an [[ObservationCollection]]
    * @return New TimeSeriesRDD built from the given RDD
    */
  def fromJavaPairRDD[KEY: ClassTag, VALUE: ClassTag](seriesRDD: JavaPairRDD[KEY, ObservationCollection[VALUE]]): TimeSeriesRDD[KEY, VALUE] = {
    // Wraps the Scala RDD that underlies the Java pair RDD.
    new TimeSeriesRDD[KEY, VALUE](seriesRDD.rdd)
  }

  /**
    * Create a TimeSeriesRDD from a path containing an ObjectFile[(KEY, [[ObservationCollection]]]).
    */
  def fromObjectFile[KEY: ClassTag, VALUE: ClassTag](sparkSession: SparkSession, path: String): TimeSeriesRDD[KEY, VALUE] = {
    // objectFile reads back Java-serialized records; the stored elements must be (KEY,
    // ObservationCollection[VALUE]) pairs for the wrapper to work.
    fromRDD[KEY, VALUE](sparkSession.sparkContext.objectFile(path))
  }

  /**
   * Reader settings are implicit parameters with defaults, so an implicit value of a matching type
   * in scope fills every parameter of that type; for example one implicit Boolean sets both header
   * and inferSchema, and one implicit Character sets delimiter, quote, escape and comment.
   */
  def fromCSV[KEY, VALUE](sparkSession: SparkSession,
                          path: String)
                         (keyF: (Row => KEY),
                          timestampF: (Row => Long),
                          valueF: (Row => VALUE),
                          filterF: Option[Row => Boolean] = None)(implicit header: Boolean = false,
                                                                  delimiter: Character = ',',
                                                                  quote: Character = '"',
                                                                  escape: Character = '\\',
                                                                  comment: Character = '#',
                                                                  parseMode: String = "PERMISSIVE",
                                                                  parserLib: String = "COMMONS",
                                                                  charset: String = Charset.forName("UTF-8").name(),
                                                                  inferSchema: Boolean = false,
                                                                  nullValue: String = "") : TimeSeriesRDD[KEY, VALUE] = {
    // The type parameters carry no ClassTag bounds, so tags come from fakeClassTag and are made
    // implicit for fromObservations.
    implicit val ktag: ClassTag[KEY] = fakeClassTag[KEY]
    implicit val vtag: ClassTag[VALUE] = fakeClassTag[VALUE]

    // Parses the file into a DataFrame with the given options; without inferSchema every column is
    // read as text, which keyF, timestampF and valueF must expect.
    val csv = sparkSession.read
      .option("header", header)
      .option("delimiter", delimiter.toString)
      .option("quote", quote.toString)
      .option("escape", escape.toString)
      .option("parseLib", parserLib)
      .option("mode", parseMode)
      .option("charset", charset)
      .option("inferSchema", inferSchema)
      .option("comment", comment.toString)
      .option("nullValue", nullValue)
      .csv(path)

    // The optional filter runs on Rows before extraction, then each row becomes (key,
    // Observation(tick, value)) and fromObservations groups them into series.
    fromObservations(
      (if(filterF.isDefined) csv.filter(filterF.get) else csv).rdd.map(row => (keyF(row), new Observation[VALUE](timestampF(row), valueF(row))))
    )
  }

  def fromObservations[KEY : ClassTag, VALUE: ClassTag](rdd: RDD[(KEY, Observation[VALUE])], combineFunction: Option[(Seq[VALUE]) => VALUE] = None): TimeSeriesRDD[KEY, VALUE] = {
    // groupByKey shuffles every observation of a key to one task, so that key's whole series is
    // held in memory there; the builder turns the group into one collection per key.
    val sortedRdd: RDD[(KEY, ObservationCollection[VALUE])] = rdd.groupByKey().mapValues(iter => {
      val tsBuilder = Observations.newBuilder[VALUE]()
      iter.foreach(obs => tsBuilder.add(obs))
      tsBuilder.result()
    })

    new TimeSeriesRDD[KEY, VALUE](sortedRdd)
  }

  /**
    * Create a TimeSeriesRDD from an RDD where each record is a key, and a [[ObservationCollection]]
    * @return new TimeSeriesRDD built from the given RDD
    */
  def fromRDD[KEY : ClassTag, VALUE: ClassTag](seriesRDD: RDD[(KEY, ObservationCollection[VALUE])]): TimeSeriesRDD[KEY, VALUE] = {
    // Wraps the given RDD as it is, with no grouping, so duplicate keys stay as separate records.
    new TimeSeriesRDD[KEY, VALUE](seriesRDD)
  }

  def fromDataset[KEY <: Comparable[KEY] with java.io.Serializable : ClassTag, VALUE: ClassTag](ds: Dataset[(KEY, Long, VALUE)]): TimeSeriesRDD[KEY, VALUE] = {
    val encoder = Encoders.scalaDouble.asInstanceOf[Encoder[VALUE]]
    // Reshapes each element into ((key, tick), value), with a Kryo encoder for the key and a Long
    // encoder for the tick, then drops to an RDD.
    val rdd = ds.map((x: (KEY, Long, VALUE)) => ((x._1, x._2), x._3))(Encoders.tuple(Encoders.tuple(Encoders.kryo[KEY], Encoders.scalaLong), encoder)).rdd
    // Sorting and grouping into series happen in produceTimeSeriesRDDFromDataSet.
    produceTimeSeriesRDDFromDataSet(rdd)
  }

  def fromDataFrame[KEY <: Comparable[KEY]: ClassTag, VALUE: ClassTag](df: DataFrame, keyCol: String, tsCol: String, valueCol: String): TimeSeriesRDD[KEY, VALUE] = {
    // After select, the row's positions are tick 0, key 1, value 2, so the key and value are read
    // by position and the tick by name.
    val rdd =  df.select(tsCol, keyCol, valueCol).rdd.map(row => ((row.getAs[KEY](1), row.getAs[Long](tsCol)), row.getAs[VALUE](2)))
    produceTimeSeriesRDDFromDataSet(rdd)
  }

  def fromDataFrame[KEY <: Comparable[KEY]: ClassTag](df: DataFrame, keyCol: String, tsCol: String): TimeSeriesRDD[KEY, Row] = {
    // Keeps the entire Row as the value; the key and the tick are read by column name.
    val rdd = df.rdd.map(row => ((row.getAs[KEY](keyCol), row.getAs[Long](tsCol)), row))
    produceTimeSeriesRDDFromDataSet[KEY, Row](rdd)
  }

  def fromPythonDataset[KEY <: Comparable[KEY] with java.io.Serializable, VALUE](ds:Dataset[Any], key: String, timestamp: String, value: String): TimeSeriesRDD[KEY, VALUE] = {
    implicit val ktag: ClassTag[KEY] = fakeClassTag[KEY]
    implicit val vtag: ClassTag[VALUE] = fakeClassTag[VALUE]
    // Uses the same value encoder as fromDataset.
    val encoder = Encoders.scalaDouble.asInstanceOf[Encoder[VALUE]]
    // Each element is cast to a Row and its key, tick and value are read by the given column
    // names.
    val rdd = ds.map((x: Any) => {
      val row = x.asInstanceOf[Row]
      ((row.getAs[KEY](key), row.getAs[Long](timestamp)), row.getAs[VALUE](value))
    })(Encoders.tuple(Encoders.tuple(Encoders.kryo[KEY], Encoders.scalaLong), encoder)).rdd
    TimeSeriesRDD.produceTimeSeriesRDDFromDataSet(rdd)
  }

  /**
    * Create a TimeSeriesRDD from a Multi TimeSeries
    * @return new TimeSeriesRDD built from the given multi-time series
    */
  def fromMultiTimeSeries[KEY: ClassTag, VALUE: ClassTag](mts: ScalaMultiTimeSeries[KEY, VALUE]) : TimeSeriesRDD[KEY, VALUE] = {

    // Returns the active SparkSession, or builds one with default settings if none exists.
    val sparkSession = SparkSession.builder().getOrCreate()
    // The multi-series is collected into a local map and parallelized, so it must fit in driver
    // memory; the map gives one record per key.
    TimeSeriesRDD.fromRDD(sparkSession.sparkContext.parallelize(mts.collectAsMap().toSeq))
  }

  /**
    * Create a TimeSeriesRDD from a data frame that is in the TimeSeries format
    */
  def fromTimeSeriesDataFrame[KEY : ClassTag, VALUE: ClassTag](df: DataFrame, keyColumn: String, tsColumn: String) : TimeSeriesRDD[KEY, VALUE] = {
    // Each row holds a key column and an array of structs; field 0 of each struct is read as the
    // tick and field 1 as the value, added in array order.
    TimeSeriesRDD.fromRDD(df.rdd.map(row => {
      val tsBuilder = Observations.newBuilder[VALUE]()
      row.getAs[Seq[Row]](tsColumn).foreach(obs => tsBuilder.add(new Observation[VALUE](obs.getLong(0), obs.getAs[VALUE](1))))
      (row.getAs[KEY](keyColumn), tsBuilder.result())
    }))
  }

  /**
   * Turns ((key, tick), value) records into one series per key with a single sorted shuffle rather
   * than groupByKey. Keys must be Comparable because the sort compares them with compareTo.
   */
  private def produceTimeSeriesRDDFromDataSet[KEY <: Comparable[KEY] : ClassTag, VALUE: ClassTag](rdd: RDD[((KEY, Long), VALUE)]): TimeSeriesRDD[KEY, VALUE] = {
    // order by key first, then by time tick
    val ordering = new Ordering[(KEY, Long)] {
      // Key first, then tick: (a,5) against (a,2) compares the ticks and is positive, while (a,9)
      // against (b,1) is decided by the keys alone.
      override def compare(x: (KEY, Long), y: (KEY, Long)): Int = {
        val keyCompare = x._1.compareTo(y._1)
        if (keyCompare == 0) java.lang.Long.compare(x._2, y._2) else keyCompare
      }
    }
    // all observations of a key go to the same partition
    val shuffled = RDD.rddToOrderedRDDFunctions(rdd)(ordering, implicitly[ClassTag[(KEY, Long)]], implicitly[ClassTag[VALUE]])
        .repartitionAndSortWithinPartitions(new Partitioner {
          // The output keeps the input's partition count.
          private val partitionCount = rdd.partitions.length

          override def numPartitions: Int = partitionCount

          override def getPartition(key: Any): Int = {
            // Partitions on the key only, ignoring the tick, so a whole series lands in one
            // partition. Example with 4 partitions: hashCode 10 gives 2; hashCode -7 gives -3
            // under Java's remainder, which is shifted to 1.
            val mod = key.asInstanceOf[(KEY, Long)]._1.hashCode % numPartitions
            if (mod < 0) mod + numPartitions else mod
          }
        })
    // records are sorted by key within a partition, so each run of equal keys forms one series
    new TimeSeriesRDD(shuffled.mapPartitions((iter: Iterator[((KEY, Long), VALUE)]) => {
      // sortedRecords lets the iterator peek at the next record to tell whether it continues the
      // current key.
      val sortedRecords = iter.buffered
      new Iterator[(KEY, ObservationCollection[VALUE])] {
        override def hasNext: Boolean = sortedRecords.hasNext

        // Consumes the run of records sharing a key, already in tick order from the sort, into one
        // collection. Example: a partition holding (a,1), (a,5), (b,2) yields (a,[1,5]) and then
        // (b,[2]). The run test uses ==, so keys that compare as 0 must also be == for a run to
        // stay whole.
        override def next(): (KEY, ObservationCollection[VALUE]) = {
          val key = sortedRecords.head._1._1
          val tsBuilder = Observations.newBuilder[VALUE]()
          while (sortedRecords.hasNext && sortedRecords.head._1._1 == key) {
            val record = sortedRecords.next()
            tsBuilder.add(new Observation[VALUE](record._1._2, record._2))
          }
          (key, tsBuilder.result())
        }
      }
    }))
  }

  /**
    * Enumeration to determine how two rdds should be joined.
    */
  protected object JoinType extends Enumeration {
    type JoinType = Value
    /**
     * Selects the time window applied after a join; None is the overlap window used by transform,
     * not the absence of a join.
     */
    val Full, Inner, Left, Right, LeftOuter, RightOuter, None = Value
  }

  protected def joinRDDAndTransform[KEY : ClassTag, VALUE: ClassTag, VALUE2: ClassTag, OUTPUT: ClassTag](timeSeriesRDDLeft: TimeSeriesRDD[KEY, VALUE], timeSeriesRDDRight: TimeSeriesRDD[KEY, VALUE2])
                                                                          (joinType: TimeSeriesRDD.JoinType.JoinType,
                                                                           joinTransform: BinaryTransform[VALUE, VALUE2, OUTPUT]): TimeSeriesRDD[KEY, OUTPUT] = {

    // The key-level pairing is always Spark's inner join, whatever joinType says; joinType only
    // chooses the slice window.
    new TimeSeriesRDD[KEY, OUTPUT](timeSeriesRDDLeft.rdd.join(timeSeriesRDDRight.rdd).map({
      case (key, (left, right)) =>
        // Bounds come from the raw input series before the transform, and the transformed result
        // is then sliced to them with getValues.
        val (start, end) = determineJoinBounds[KEY, VALUE, VALUE2, OUTPUT](left, right, joinType)
        (key, TransformFunctions.transformSeries(left, right, joinTransform).toTimeSeries().getValues(start, end))
    }))
  }

  protected def joinArrayAndTransform[KEY : ClassTag, VALUE: ClassTag, VALUE2: ClassTag, OUTPUT: ClassTag](timeSeriesRDD: TimeSeriesRDD[KEY, VALUE], otherArray: ObservationCollection[VALUE2])
                                          (joinType: TimeSeriesRDD.JoinType.JoinType,
                                           joinTransform: BinaryTransform[VALUE, VALUE2, OUTPUT]): TimeSeriesRDD[KEY, OUTPUT] = {

    // The one local collection is paired with every series, and bounds are computed for each
    // series against it.
    new TimeSeriesRDD[KEY, OUTPUT](timeSeriesRDD.mapSeries(series => {
      val (start, end) = determineJoinBounds[KEY, VALUE, VALUE2, OUTPUT](series, otherArray, joinType)
      TransformFunctions.transformSeries(series, otherArray, joinTransform).toTimeSeries().getValues(start, end)
    }).rdd)
  }

  /**
   * Derives the slice window from each side's first and last tick. Example with left ticks 1 to 5
   * and right 3 to 8: Full gives (1,8); Left, LeftOuter and Inner give (1,5); Right and RightOuter
   * give (3,8); None gives the overlap (3,5). For disjoint series the None window starts after it
   * ends.
   */
  private def determineJoinBounds[KEY, VALUE, VALUE2, OUTPUT](left: ObservationCollection[VALUE],
                                                              right: ObservationCollection[VALUE2],
                                                              joinType: TimeSeriesRDD.JoinType.JoinType) : (Long, Long) ={
    if(joinType == TimeSeriesRDD.JoinType.Full){
      (Math.min(left.first.getTimeTick, right.first.getTimeTick), Math.max(left.last.getTimeTick, right.last.getTimeTick))
    }else if(joinType == TimeSeriesRDD.JoinType.Left || joinType == TimeSeriesRDD.JoinType.LeftOuter || joinType == TimeSeriesRDD.JoinType.Inner){
      (left.first.getTimeTick, left.last.getTimeTick)
    }else if(joinType == TimeSeriesRDD.JoinType.Right || joinType == TimeSeriesRDD.JoinType.RightOuter){
      (right.first.getTimeTick, right.last.getTimeTick)
    }else{
      (Math.max(left.first.getTimeTick, right.first.getTimeTick),
        Math.min(left.last.getTimeTick, right.last.getTimeTick))
    }
  }

  /**
    * Converts a ZonedDateTime to the epoch in the given time unit
    */
  protected def convertToEpoch(zonedDateTime: ZonedDateTime, timeUnit: TimeUnit) : Long ={
    // Only milliseconds and seconds are distinguished; every other unit falls through to
    // milliseconds. Example: 1970-01-01T00:00:10Z gives 10000 for MILLISECONDS, 10 for SECONDS,
    // and 10000 for MINUTES as well.
    timeUnit match {
      case TimeUnit.MILLISECONDS =>
        zonedDateTime.toInstant.toEpochMilli
      case TimeUnit.SECONDS =>
        zonedDateTime.toInstant.getEpochSecond
      case _ =>
        zonedDateTime.toInstant.toEpochMilli
    }
  }

  /**
    * Convenience function to set the reference type to any and not have it interfere with spark
    */
  protected def fakeClassTag[T]: ClassTag[T] = {
    // Returns the AnyRef ClassTag cast to ClassTag[T], so any type parameter gets a tag whose
    // runtime class is Object, and arrays made from it are Object arrays.
    ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
  }
}
