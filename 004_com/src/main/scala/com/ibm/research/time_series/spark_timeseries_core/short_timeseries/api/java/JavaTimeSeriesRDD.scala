/*
 * Wraps a TimeSeriesRDD, which is a Spark RDD of keyed ObservationCollections, behind signatures
 * that Java code can call. Each method converts Java functional interfaces such as JFunction,
 * FilterFunction, UnaryMapFunction, BinaryMapFunction and Interpolator into Scala functions. It
 * then calls the matching TimeSeriesRDD operation and wraps the result in a new JavaTimeSeriesRDD,
 * a JavaPairRDD or a segment-functions view. Java callers cannot supply Scala ClassTags, so any
 * type parameter a method introduces gets its tag from the companion's fakeClassTag, while the key
 * and value tags given at construction pass to every derived instance. Segmenting methods rely on
 * the companion's implicit conversion to JavaSegmentTimeSeriesRDDFunctions, and alignment results
 * that hold Options are flattened so Java sees null for an absent value.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java

import java.lang
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

import com.ibm.research.time_series.core.constants.{Padding, ResultingTimeStamp}
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.functions.{BinaryMapFunction, FilterFunction, Interpolator, UnaryMapFunction}
import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.timeseries._
import com.ibm.research.time_series.core.transform.{BinaryReducer, BinaryTransform, UnaryReducer, UnaryTransform}
import com.ibm.research.time_series.core.utils.{ObservationCollection, Prediction, Segment}
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.CrossType.CrossType
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.{CrossType, TimeSeriesRDD}
import com.ibm.research.time_series.spark_timeseries_core.utils.FunctionConverterUtils._
import org.apache.spark.annotation.Experimental
import org.apache.spark.api.java.{JavaPairRDD, JavaRDD}
import org.apache.spark.api.java.JavaRDD._
import org.apache.spark.api.java.function.{Function => JFunction}
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Dataset, Row, SparkSession}

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Holds one TimeSeriesRDD plus the ClassTags for its key and value types. Both constructor tags
 * are implicit inside the class body, so constructor calls below that omit them pick up kClassTag
 * and kClassTag2, and the implicit segment conversion finds them too. Most operations exist twice,
 * once as a deprecated long name and once as a short name with an identical body; the short name
 * is the one to change, and its twin must be kept in step.
 */
class JavaTimeSeriesRDD[KEY, VALUE](tsrdd : TimeSeriesRDD[KEY, VALUE])(implicit val kClassTag : ClassTag[KEY], val kClassTag2 : ClassTag[VALUE]) extends Serializable {

  /**
   * The wrapped pair RDD, read from tsrdd once at construction. The Java views javaRdd and
   * javaKeys are derived from it, while every operation below goes through tsrdd instead.
   */
  val rdd: RDD[(KEY, ObservationCollection[VALUE])] = tsrdd.rdd

  /**
   * Java view of rdd, built eagerly in the constructor; wrapping an RDD this way starts no Spark
   * job. The value tag is made from the erased ObservationCollection class, which is all the
   * runtime can know about the generic type.
   */
  val javaRdd: JavaPairRDD[KEY, ObservationCollection[VALUE]] =
    new JavaPairRDD[KEY, ObservationCollection[VALUE]](rdd.toJavaRDD())(kClassTag, ClassTag(classOf[ObservationCollection[VALUE]]))

  /**
   * Runs a job that collects every key to the driver the first time it is read, then keeps that
   * list. Later reads return the same list without another job. Keys are not deduplicated: an RDD
   * holding two records for key A yields A twice.
   */
  lazy val javaKeys: java.util.List[KEY] = rdd.map(_._1).collect().toList.asJava

  /**
   * Exposes the wrapped Scala form so binary operations on a second JavaTimeSeriesRDD can hand
   * tsrdd the other side's TimeSeriesRDD.
   */
  val asTimeSeriesRDD: TimeSeriesRDD[KEY, VALUE] = tsrdd

	/**
	 * Marks the wrapped TimeSeriesRDD for caching and returns this same instance rather than a new
	 * one, so Java calls can be chained.
	 */
	def cache(): JavaTimeSeriesRDD[KEY, VALUE] = {
	  tsrdd.cache()
	  this
	}

	/**
	 * Writes every series as text with keyToString used for keys. The Scala method takes the
	 * formatter as an Option, hence the Some around the adapted lambda.
	 */
	def saveTimeSeriesRDDAsTextFile(path : String, columnSeperator : String, valueSeperator : String, keyToString : JFunction[KEY, String]) {
    // Adapts the Java callback into a Scala function so the save can call it per key.
    val scalaKeyToString = (s : KEY) => keyToString.call(s)
    tsrdd.saveTimeSeriesRDDAsTextFile(path, columnSeperator, valueSeperator, Some(scalaKeyToString))
  }

	/**
	 * Same write with no key formatter, leaving key rendering to the defaults of the
	 * three-argument TimeSeriesRDD call.
	 */
	def saveTimeSeriesRDDAsTextFile(path : String, columnSeperator : String, valueSeperator : String) {
	  tsrdd.saveTimeSeriesRDDAsTextFile(path, columnSeperator, valueSeperator)
	}

	/**
	 * Deprecated; same body as collect().
	 */
	@Deprecated
	def collectAsJavaMap() : java.util.Map[KEY, ObservationCollection[VALUE]] = {
    javaRdd.collectAsMap()
  }

	/**
	 * Deprecated; same body as collect().
	 */
	@Deprecated
	def collectAsMap() : java.util.Map[KEY, ObservationCollection[VALUE]] = {
    javaRdd.collectAsMap()
  }

	/**
	 * Brings every series to the driver as a java.util.Map, so the whole dataset must fit in
	 * driver memory. Spark's collectAsMap keeps one value per key, so if two records share a key
	 * only one of their ObservationCollections survives.
	 */
	def collect() : java.util.Map[KEY, ObservationCollection[VALUE]] = {
	  javaRdd.collectAsMap()
	}

	/**
	 * Deprecated; calls the wrapped RDD's printTimeSeriesRDD rather than its print.
	 */
	@Deprecated
	def printTimeSeriesRDD() {
	  tsrdd.printTimeSeriesRDD()
	}

	/**
	 * Prints through the wrapped TimeSeriesRDD; nothing is returned.
	 */
	def print() {
	  tsrdd.print()
	}

	/**
	 * Delegates to collectSeries for a single key. The return type is inferred from whatever
	 * TimeSeriesRDD returns.
	 */
	def collectSeries(key : KEY) = {
	  tsrdd.collectSeries(key)
	}

	/**
	 * Fetches one key's series and unwraps it via .ts, handing Java the core TimeSeries instead of
	 * the Scala wrapper.
	 */
	def collectTimeSeries(key : KEY) = {
	  tsrdd.collectTimeSeries(key).ts
	}

	/**
	 * Counts values that pass f across the RDD. FilterFunction.evaluate is adapted to a Scala
	 * predicate, and the Int count comes back unchanged.
	 */
	def countOccurrences(f : FilterFunction[VALUE]) : Int = {
	  tsrdd.countOccurrences(x => f.evaluate(x))
	}

	/**
	 * Deprecated; same body as transform with a unary transform.
	 */
	@Deprecated
	def transformSeries[OUTPUT](unaryTransform: UnaryTransform[VALUE, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  // OUTPUT is erased for Java callers, so its tag comes from fakeClassTag, which casts
	  // ClassTag.AnyRef; the key tag is passed on unchanged.
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.transformSeries(unaryTransform))(kClassTag, ctag)
	}

	/**
	 * Applies a UnaryTransform to every series, giving a new instance with the same key type and
	 * OUTPUT values.
	 */
	def transform[OUTPUT](unaryTransform: UnaryTransform[VALUE, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.transformSeries(unaryTransform))(kClassTag, ctag)
	}

	/**
	 * Deprecated; same body as transform against another JavaTimeSeriesRDD.
	 */
	@Deprecated
	def transformSeries[VALUE2, OUTPUT](timeSeriesRDD : JavaTimeSeriesRDD[KEY, VALUE2])(binaryTransform : BinaryTransform[VALUE, VALUE2, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag2 = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
	  implicit val ctagOutput = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.transformSeries(timeSeriesRDD.asTimeSeriesRDD)(binaryTransform))(kClassTag, ctagOutput)
	}

	/**
	 * Binary transform against another keyed RDD. The other side is unwrapped with
	 * asTimeSeriesRDD, and tags for VALUE2 and OUTPUT are made implicit because the Scala
	 * transformSeries needs them. How series are paired across the two RDDs is decided there.
	 */
	def transform[VALUE2, OUTPUT](timeSeriesRDD : JavaTimeSeriesRDD[KEY, VALUE2])(binaryTransform : BinaryTransform[VALUE, VALUE2, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag2 = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
	  implicit val ctagOutput = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.transformSeries(timeSeriesRDD.asTimeSeriesRDD)(binaryTransform))(kClassTag, ctagOutput)
	}

	/**
	 * Deprecated; same body as transform with a local ObservationCollection.
	 */
	@Deprecated
	def transformSeries[VALUE2, OUTPUT](timeSeries : ObservationCollection[VALUE2])(binaryTransform : BinaryTransform[VALUE, VALUE2, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag2 = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
	  implicit val ctagOutput = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.transformSeries(timeSeries)(binaryTransform))(kClassTag, ctagOutput)
	}

	/**
	 * Binary transform in which every series is combined with one local ObservationCollection, the
	 * same second argument for all keys, rather than with a per-key series from another RDD.
	 */
	def transform[VALUE2, OUTPUT](timeSeries : ObservationCollection[VALUE2])(binaryTransform : BinaryTransform[VALUE, VALUE2, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag2 = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val ctagOutput = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
    new JavaTimeSeriesRDD(tsrdd.transformSeries(timeSeries)(binaryTransform))(kClassTag, ctagOutput)
	}

  // Deprecated; same body as resample.
  @Deprecated
  def resampleSeries(period: lang.Long, f: Interpolator[VALUE]): JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.resampleSeries(period)(toScalaInterpolate(f)))(kClassTag, kClassTag2)
	}

	/**
	 * Resamples each series to the given period. toScalaInterpolate converts the Java
	 * Interpolator, and the boxed period is unboxed as it is passed on. The value type does not
	 * change, so both existing tags are reused.
	 */
	def resample(period: lang.Long, f: Interpolator[VALUE]): JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.resampleSeries(period)(toScalaInterpolate(f)))(kClassTag, kClassTag2)
	}

	/**
	 * Deprecated; same body as filter.
	 */
	@Deprecated
	def filterSeriesValue(f: JFunction[VALUE, Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.filterSeriesValue(x => f.call(x)))(kClassTag, kClassTag2)
	}

	/**
	 * Filters by single values: f sees one VALUE at a time, whereas filterSeries below tests whole
	 * collections.
	 */
	def filter(f: JFunction[VALUE, Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.filterSeriesValue(x => f.call(x)))(kClassTag, kClassTag2)
	}

	/**
	 * Keeps or drops each series by testing its whole ObservationCollection with f.
	 */
	def filterSeries(f: JFunction[ObservationCollection[VALUE], Boolean]): JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.filterSeries(x => f.call(x)))(kClassTag, kClassTag2)
	}

	/**
	 * Deprecated; same body as filterSeriesKey.
	 */
	@Deprecated
	def filterSeriesByKey(predicate : JFunction[KEY, Boolean]) : JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.filterSeriesByKey(x => predicate.call(x)))(kClassTag, kClassTag2)
	}

	/**
	 * Filters on keys only, so predicate never sees any observation.
	 */
	def filterSeriesKey(predicate : JFunction[KEY, Boolean]) : JavaTimeSeriesRDD[KEY, VALUE] = {
	  new JavaTimeSeriesRDD(tsrdd.filterSeriesByKey(x => predicate.call(x)))(kClassTag, kClassTag2)
	}

	/**
	 * Deprecated; same body as toSegments.
	 */
	@Deprecated
	def seriesToSegments(segTransform : UnaryTransform[VALUE, Segment[VALUE]]) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.transformSeries(segTransform))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Applies a transform that yields Segment values and returns the segment view.
	 * implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](x) only fixes the static type of x. The
	 * declared return type then makes the compiler apply the companion's
	 * toSegmentTimeSeriesFunctions, whose tag parameters are met by kClassTag and kClassTag2 in
	 * the class body.
	 */
	def toSegments(segTransform : UnaryTransform[VALUE, Segment[VALUE]]) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  // The Segment tag is built from the erased Segment class; the inner implicitly(...) just
	  // returns the tag it is given.
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.transformSeries(segTransform))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Deprecated; same body as segment(window).
	 */
	@Deprecated
	def segmentSeries(window : lang.Long) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  segmentSeries(window, 1L, true)
	}

	/**
	 * Count-based segmentation with step fixed at 1 and enforceSize true, forwarded to the
	 * three-argument overload.
	 */
	def segment(window : lang.Long) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  segmentSeries(window, 1L, true)
	}

	/**
	 * Deprecated; same body as segment(window, step).
	 */
	@Deprecated
	def segmentSeries(window : lang.Long, step : lang.Long) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  segmentSeries(window, step, true)
	}

	/**
	 * Count-based segmentation with a caller-chosen step; enforceSize stays true.
	 */
	def segment(window : lang.Long, step : lang.Long) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  segmentSeries(window, step, true)
	}

	/**
	 * Deprecated; same body as the three-argument segment.
	 */
	@Deprecated
	def segmentSeries(window : lang.Long, step : lang.Long, enforceSize : lang.Boolean) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeries(window, step, enforceSize))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Full count-based form: window, step and enforceSize go straight to
	 * TimeSeriesRDD.segmentSeries, with the boxed arguments unboxed on the way.
	 */
	def segment(window : lang.Long, step : lang.Long, enforceSize : lang.Boolean) : JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeries(window, step, enforceSize))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Deprecated; same body as the two-argument segmentByTime.
	 */
	@Deprecated
  def segmentSeriesByTime(window: lang.Long, step: lang.Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
    implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByTime(window, step, false, Padding.RIGHT, ResultingTimeStamp.START_OF_WINDOW))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
  }

  // Time-based segmentation with fixed choices: inclusive false, Padding.RIGHT, and each segment
  // stamped at START_OF_WINDOW. These differ from the longer overload, whose padding default is
  // Padding.NONE. So segmentByTime(w, s) pads RIGHT while a Scala call segmentByTime(w, s, false)
  // pads NONE.
  def segmentByTime(window: lang.Long, step: lang.Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
    implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByTime(window, step, false, Padding.RIGHT, ResultingTimeStamp.START_OF_WINDOW))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
  }

  // Deprecated; same body as the five-argument segmentByTime.
  @Deprecated
  def segmentSeriesByTime(window: lang.Long,
            step: lang.Long,
            inclusive: lang.Boolean,
            padding: Padding = Padding.NONE,
            timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
    implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByTime(window, step, inclusive, padding, timestampLocation))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
  }

  // Time-based segmentation with every option. The Scala defaults for padding and
  // timestampLocation cannot be used from Java, so Java callers pass all five arguments. All five
  // go unchanged to segmentSeriesByTime.
  def segmentByTime(window: lang.Long,
            step: lang.Long,
            inclusive: lang.Boolean,
            padding: Padding = Padding.NONE,
            timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
    implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByTime(window, step, inclusive, padding, timestampLocation))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
  }

  // Deprecated; same body as segmentByAnchor with inclusive.
  @Deprecated
	def segmentSeriesByAnchor(f: FilterFunction[VALUE], leftDelta: lang.Long, rightDelta: lang.Long, inclusive: lang.Boolean): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByAnchor(x => f.evaluate(x))(leftDelta, rightDelta, inclusive))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Anchor-based segmentation: the FilterFunction is adapted to a Scala predicate and, together
	 * with both deltas and inclusive, forwarded to segmentSeriesByAnchor.
	 */
	def segmentByAnchor(f: FilterFunction[VALUE], leftDelta: lang.Long, rightDelta: lang.Long, inclusive: lang.Boolean): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByAnchor(x => f.evaluate(x))(leftDelta, rightDelta, inclusive))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

  // Deprecated; same body as the three-argument segmentByAnchor.
  @Deprecated
	def segmentSeriesByAnchor(f: FilterFunction[VALUE], leftDelta: lang.Long, rightDelta: lang.Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByAnchor(x => f.evaluate(x))(leftDelta, rightDelta, false))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Anchor segmentation with inclusive fixed to false.
	 */
	def segmentByAnchor(f: FilterFunction[VALUE], leftDelta: lang.Long, rightDelta: lang.Long): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByAnchor(x => f.evaluate(x))(leftDelta, rightDelta, false))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Deprecated; same body as segmentByChangePoint with an operator.
	 */
	@Deprecated
	def segmentSeriesByChangePoint(changePointOp: BinaryMapFunction[VALUE, VALUE, lang.Boolean]): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByChangePoint(changePointOp.evaluate _))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Segments at change points decided by changePointOp; evaluate _ eta-expands the Java
	 * interface method into a two-argument Scala function.
	 */
	def segmentByChangePoint(changePointOp: BinaryMapFunction[VALUE, VALUE, lang.Boolean]): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByChangePoint(changePointOp.evaluate _))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

  // Deprecated; same body as segmentByChangePoint().
  @Deprecated
	def segmentSeriesByChangePoint(): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByChangePoint())(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Change-point segmentation with no caller operator, using the rule built into TimeSeriesRDD.
	 */
	def segmentByChangePoint(): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesByChangePoint())(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Deprecated; same body as segmentBy.
	 */
	@Deprecated
	def segmentSeriesBy[K](groupByOp: UnaryMapFunction[Observation[VALUE], K]): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesBy(groupByOp.evaluate _))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Segments observations by the value groupByOp computes from each whole Observation. K is used
	 * only by the grouping function and never appears in the result type.
	 */
	def segmentBy[K](groupByOp: UnaryMapFunction[Observation[VALUE], K]): JavaSegmentTimeSeriesRDDFunctions[KEY, VALUE] = {
	  implicitly[JavaTimeSeriesRDD[KEY, Segment[VALUE]]](new JavaTimeSeriesRDD(tsrdd.segmentSeriesBy(groupByOp.evaluate _))(kClassTag, implicitly(ClassTag(classOf[Segment[VALUE]]))))
	}

	/**
	 * Deprecated; same body as map.
	 */
	@Deprecated
	def mapSeriesValue[OUTPUT](f: UnaryMapFunction[VALUE, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.mapSeriesValue(f.evaluate _))(kClassTag, ctag)
	}

	/**
	 * Maps every value through f via mapSeriesValue. Only the value type changes, so the key tag
	 * is reused and OUTPUT gets an AnyRef tag.
	 */
	def map[OUTPUT](f: UnaryMapFunction[VALUE, OUTPUT]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.mapSeriesValue(f.evaluate _))(kClassTag, ctag)
	}

	/**
	 * Deprecated; same body as mapObservation.
	 */
	@Deprecated
	def mapSeriesObservation[OUTPUT](f: UnaryMapFunction[Observation[VALUE], Observation[OUTPUT]]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.mapSeriesObservation(f.evaluate _))(kClassTag, ctag)
	}

	/**
	 * f receives and returns whole Observations, so it can read timestamps as well as values,
	 * unlike map.
	 */
	def mapObservation[OUTPUT](f: UnaryMapFunction[Observation[VALUE], Observation[OUTPUT]]): JavaTimeSeriesRDD[KEY, OUTPUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
	  new JavaTimeSeriesRDD(tsrdd.mapSeriesObservation(f.evaluate _))(kClassTag, ctag)
	}

	/**
	 * Replaces each series with f applied to its collection. Keys are kept, and VALUEOUT's tag
	 * comes from fakeClassTag.
	 */
	def mapSeries[VALUEOUT](f : JFunction[ObservationCollection[VALUE], ObservationCollection[VALUEOUT]]) : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
	  new JavaTimeSeriesRDD(tsrdd.mapSeries(x => f.call(x)))(kClassTag, ctag)
	}

	/**
	 * Experimental. Each series reaches f as a core TimeSeries, unwrapped by x.ts, and f's result
	 * is rewrapped in a ScalaTimeSeries because the Scala mapTimeSeries expects that wrapper.
	 */
	@Experimental
	def mapTimeSeries[VALUEOUT](f : JFunction[TimeSeries[VALUE], TimeSeries[VALUEOUT]]) : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    new JavaTimeSeriesRDD(tsrdd.mapTimeSeries(x => new ScalaTimeSeries(f.call(x.ts))))(kClassTag, ctag)
	}

	/**
	 * Like mapSeries, but f also sees the key. The two Scala arguments are packed into a Scala
	 * Tuple2, so Java code reads them with _1() and _2().
	 */
	def mapSeriesWithKey[VALUEOUT](f : JFunction[(KEY, ObservationCollection[VALUE]), ObservationCollection[VALUEOUT]]) : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
	  new JavaTimeSeriesRDD(tsrdd.mapSeriesWithKey((x, y) => f.call((x, y))))(kClassTag, ctag)
	}

  // Applies binaryTransform to pairs of series, and the result is keyed by the (KEY, KEY) pair.
  // crossType has a default, but the parameters after it do not, so Java and positional Scala
  // callers always pass all four.
  def pairWiseTransform[OUTPUT](binaryTransform : BinaryTransform[VALUE, VALUE, OUTPUT], crossType : CrossType = CrossType.ALL, compareFunction: BinaryMapFunction[KEY, KEY, Integer], keyFilter : BinaryMapFunction[KEY, KEY, Boolean]) : JavaTimeSeriesRDD[(KEY, KEY), OUTPUT] = {
	  implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]

	  // Any cross type other than ALL needs an ordering of keys, so a null compareFunction fails
	  // fast here with IllegalArgumentException. Example: ALL with a null compareFunction passes,
	  // and the ordering below becomes null.
	  if(crossType != CrossType.ALL && compareFunction == null) {
	    throw new IllegalArgumentException("if cross type is specified, you must give an ordering")
	  }

	  // Adapts compareFunction to a Scala Ordering only when a cross type needs it; for ALL
	  // compareFunction is never called. The Integer it returns is unboxed into compare's Int.
	  val ordering = if(crossType != CrossType.ALL) {
	    new Ordering[KEY]() {
  	    override def compare(x: KEY, y: KEY): Int = {
  	      compareFunction.evaluate(x, y)
  	    }
  	  }
	  }
	  else {
	    null
	  }

	  // create an always-true filter if none is specified
	  val filtering = if(keyFilter == null) {
	    // With keyFilter null every key pair is kept, so only crossType limits which pairs are
	    // transformed.
	    new BinaryMapFunction[KEY, KEY, Boolean] {
	      override def evaluate(input1: KEY, input2: KEY): Boolean = true
	    }
	  } else {
	    keyFilter
	  }

	  // The result key is the pair of keys, tagged with the erased Tuple2 class.
	  // filtering.evaluate _ turns the filter into a Scala function for the underlying call.
	  new JavaTimeSeriesRDD(tsrdd.pairWiseTransform(binaryTransform, crossType, ordering, filtering.evaluate _))(implicitly(ClassTag(classOf[(KEY, KEY)])), ctag)
	}

  // Deprecated; same body as reduce with a function.
  @Deprecated
  def reduceSeries[VALUEOUT](f : JFunction[ObservationCollection[VALUE], VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(x => f.call(x)))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Reduces each series to one value. The resulting RDD of (KEY, VALUEOUT) tuples is wrapped as a
  // JavaRDD with a Tuple2 tag and then as a JavaPairRDD, which leaves the time-series API.
  def reduce[VALUEOUT](f : JFunction[ObservationCollection[VALUE], VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(x => f.call(x)))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Deprecated; same body as the binary reduce with a function.
  @Deprecated
  def reduceSeries[VALUE2, VALUEOUT](otherTsRDD : JavaTimeSeriesRDD[KEY, VALUE2], f : BinaryMapFunction[ObservationCollection[VALUE], ObservationCollection[VALUE2], VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(otherTsRDD.asTimeSeriesRDD, f.evaluate _))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Reduces matching series from this RDD and otherTsRDD with f, which receives both collections.
  // vtag is needed because the Scala reduceSeries takes an implicit tag for VALUE2.
  def reduce[VALUE2, VALUEOUT](otherTsRDD : JavaTimeSeriesRDD[KEY, VALUE2], f : BinaryMapFunction[ObservationCollection[VALUE], ObservationCollection[VALUE2], VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(otherTsRDD.asTimeSeriesRDD, f.evaluate _))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Deprecated; same body as reduce with a UnaryReducer.
  @Deprecated
  def reduceSeries[VALUEOUT](unaryReducer : UnaryReducer[VALUE, VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(unaryReducer))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Same pair-RDD result as reduce(f), but computed by a UnaryReducer object instead of a plain
  // function.
  def reduce[VALUEOUT](unaryReducer : UnaryReducer[VALUE, VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(unaryReducer))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Deprecated; same body as reduce with a BinaryReducer.
  @Deprecated
  def reduceSeries[VALUE2, VALUEOUT](otherTsRDD : JavaTimeSeriesRDD[KEY, VALUE2], binaryReducer : BinaryReducer[VALUE, VALUE2, VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(otherTsRDD.asTimeSeriesRDD)(binaryReducer))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Binary reduction using a BinaryReducer over this RDD and otherTsRDD, returned as a JavaPairRDD
  // keyed by KEY.
  def reduce[VALUE2, VALUEOUT](otherTsRDD : JavaTimeSeriesRDD[KEY, VALUE2], binaryReducer : BinaryReducer[VALUE, VALUE2, VALUEOUT]) : JavaPairRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]
    JavaPairRDD.fromJavaRDD(JavaRDD.fromRDD(tsrdd.reduceSeries(otherTsRDD.asTimeSeriesRDD)(binaryReducer))(implicitly(ClassTag(classOf[(KEY, VALUEOUT)]))))
  }

  // Deprecated; same body as innerAlign.
  @Deprecated
  def innerAlignSeries[VALUE2](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val aligned = tsrdd.innerAlignSeries(timeSeriesRDD.asTimeSeriesRDD)
    (new JavaTimeSeriesRDD(aligned._1), new JavaTimeSeriesRDD(aligned._2))
  }

  // Returns a Scala Tuple2 of the two aligned inputs. The left result keeps this instance's
  // implicit tags and the right gets vtag. The return type is inferred, so Java sees scala.Tuple2
  // of JavaTimeSeriesRDDs.
  def innerAlign[VALUE2](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val aligned = tsrdd.innerAlignSeries(timeSeriesRDD.asTimeSeriesRDD)
    (new JavaTimeSeriesRDD(aligned._1), new JavaTimeSeriesRDD(aligned._2))
  }

  // Deprecated; same body as innerJoin.
  @Deprecated
  def innerJoinSeries[VALUE2, OUTPUT](timeSeriesRDD : JavaTimeSeriesRDD[KEY, VALUE2])(combiner : BinaryMapFunction[VALUE, VALUE2, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag3 = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
    new JavaTimeSeriesRDD(tsrdd.innerJoinSeries(timeSeriesRDD.asTimeSeriesRDD)(combiner.evaluate _))
  }

  // Inner join that combines paired values with combiner. Both values are plain, not Options, so
  // no null substitution is needed.
  def innerJoin[VALUE2, OUTPUT](timeSeriesRDD : JavaTimeSeriesRDD[KEY, VALUE2])(combiner : BinaryMapFunction[VALUE, VALUE2, OUTPUT]) : JavaTimeSeriesRDD[KEY, OUTPUT] = {
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag3 = JavaTimeSeriesRDD.fakeClassTag[OUTPUT]
    new JavaTimeSeriesRDD(tsrdd.innerJoinSeries(timeSeriesRDD.asTimeSeriesRDD)(combiner.evaluate _))
  }

  // Deprecated; same body as fullAlign.
  @Deprecated
  def fullAlignSeries[VALUE2](tsRDD : JavaTimeSeriesRDD[KEY, VALUE2])(implicit leftInterpolator : Interpolator[VALUE] = null, rightInterpolator : Interpolator[VALUE2] = null) : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2])= {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val lInt = if(leftInterpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => leftInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))
    val rInt = if(rightInterpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => rightInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.fullAlignSeries(tsRDD.asTimeSeriesRDD)(lInt, rInt)
    (new JavaTimeSeriesRDD(aligned._1.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE] else x.get)),
      new JavaTimeSeriesRDD(aligned._2.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE2] else x.get)))
  }

  // Full alignment of both sides. Each interpolator is an implicit parameter with default null, so
  // Scala callers may leave it out, while Java passes null to mean no interpolation.
  def fullAlign[VALUE2](tsRDD : JavaTimeSeriesRDD[KEY, VALUE2])(implicit leftInterpolator : Interpolator[VALUE] = null, rightInterpolator : Interpolator[VALUE2] = null) : (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2])= {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    // A non-null Interpolator becomes a Scala function of history, future and timestamp. Both
    // collections are rebuilt as Observations from their Seq form before interpolate is called. A
    // null interpolator maps to None.
    val lInt = if(leftInterpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => leftInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))
    val rInt = if(rightInterpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => rightInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    // Aligned values come back as Options. Each side is mapped so Some(v) becomes v and an empty
    // Option becomes null. Example: Some(5) stays 5 and None becomes null, so Java code must check
    // values for null.
    val aligned = tsrdd.fullAlignSeries(tsRDD.asTimeSeriesRDD)(lInt, rInt)
    (new JavaTimeSeriesRDD(aligned._1.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE] else x.get)),
      new JavaTimeSeriesRDD(aligned._2.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE2] else x.get)))
  }

  // Deprecated; same body as fullJoin.
  @Deprecated
  def fullJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                        (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                        (implicit leftInterpolator: Interpolator[VALUE] = null,
                         rightInterpolator: Interpolator[VALUE2] = null) : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    val combine = { (t: Option[VALUE], t2: Option[VALUE2]) =>
      if (t.isEmpty) {
        combineF.evaluate(null.asInstanceOf[VALUE], t2.get)
      } else if (t2.isEmpty) {
        combineF.evaluate(t.get, null.asInstanceOf[VALUE2])
      } else {
        combineF.evaluate(t.get, t2.get)
      }
    }

    val lInt = if(leftInterpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => leftInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))
    val rInt = if(rightInterpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => rightInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.fullJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(lInt, rInt))
  }

  // Full join: the series are aligned on both sides and each matched pair is combined by combineF.
  // Interpolators follow the same null-means-none rule as fullAlign.
  def fullJoin[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                        (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                        (implicit leftInterpolator: Interpolator[VALUE] = null,
                         rightInterpolator: Interpolator[VALUE2] = null) : JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    // Turns the Option pair into plain arguments. An empty left becomes null as the first
    // argument; otherwise an empty right becomes null as the second. combineF must therefore
    // accept null on either side.
    val combine = { (t: Option[VALUE], t2: Option[VALUE2]) =>
      if (t.isEmpty) {
        combineF.evaluate(null.asInstanceOf[VALUE], t2.get)
      } else if (t2.isEmpty) {
        combineF.evaluate(t.get, null.asInstanceOf[VALUE2])
      } else {
        combineF.evaluate(t.get, t2.get)
      }
    }

    // Interpolators are adapted exactly as in fullAlign.
    val lInt = if(leftInterpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => leftInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))
    val rInt = if(rightInterpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => rightInterpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    // The implicit tags for VALUE2 and VALUEOUT serve both the Scala fullJoinSeries call and the
    // new instance.
    new JavaTimeSeriesRDD(tsrdd.fullJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(lInt, rInt))
  }

  // Deprecated; same body as leftAlign.
  @Deprecated
  def leftAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE2] = null): (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]

    val rInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.leftAlignSeries(tsRDD.asTimeSeriesRDD)(interpolator = rInt)
    (new JavaTimeSeriesRDD(aligned._1), new JavaTimeSeriesRDD(aligned._2.mapSeriesValue(x => if (x.isEmpty) null.asInstanceOf[VALUE2] else x.get)))
  }

  // Left alignment: only the right side can lack values, so only a right interpolator exists and
  // only the right output is null-mapped. The left result is wrapped as returned.
  def leftAlign[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE2] = null): (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]

    val rInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    // The interpolator is passed by parameter name to leftAlignSeries; missing right values then
    // become null as in fullAlign.
    val aligned = tsrdd.leftAlignSeries(tsRDD.asTimeSeriesRDD)(interpolator = rInt)
    (new JavaTimeSeriesRDD(aligned._1), new JavaTimeSeriesRDD(aligned._2.mapSeriesValue(x => if (x.isEmpty) null.asInstanceOf[VALUE2] else x.get)))
  }

  // Deprecated; same body as leftJoin.
  @Deprecated
  def leftJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                        (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                        (implicit interpolator: Interpolator[VALUE2] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    val combine = { (t: VALUE, t2: Option[VALUE2]) =>
      if (t2.isEmpty) {
        combineF.evaluate(t, null.asInstanceOf[VALUE2])
      } else {
        combineF.evaluate(t, t2.get)
      }
    }

    val rInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.leftJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(interpolator = rInt))
  }

  // Left join that combines each left value with the aligned right value, which may be missing.
  def leftJoin[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                      (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                      (implicit interpolator: Interpolator[VALUE2] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    // Left values are always present here; a missing right becomes null as combineF's second
    // argument.
    val combine = { (t: VALUE, t2: Option[VALUE2]) =>
      if (t2.isEmpty) {
        combineF.evaluate(t, null.asInstanceOf[VALUE2])
      } else {
        combineF.evaluate(t, t2.get)
      }
    }

    // The optional right interpolator is adapted as in fullAlign.
    val rInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.leftJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(interpolator = rInt))
  }

  // Deprecated; same body as rightAlign.
  @Deprecated
  def rightAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE] = null):(JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]

    val lInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.rightAlignSeries(tsRDD.asTimeSeriesRDD)(lInt)
    (new JavaTimeSeriesRDD(aligned._1.mapSeriesValue(x => if (x.isEmpty) null.asInstanceOf[VALUE] else x.get)), new JavaTimeSeriesRDD(aligned._2))
  }

  // Mirror of leftAlign: the interpolator is for this side's VALUE, and only the left output has
  // its Options mapped to null.
  def rightAlign[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE] = null):(JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]

    val lInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.rightAlignSeries(tsRDD.asTimeSeriesRDD)(lInt)
    (new JavaTimeSeriesRDD(aligned._1.mapSeriesValue(x => if (x.isEmpty) null.asInstanceOf[VALUE] else x.get)), new JavaTimeSeriesRDD(aligned._2))
  }

  // Deprecated; same body as rightJoin.
  @Deprecated
  def rightJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                         (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                         (implicit interpolator: Interpolator[VALUE] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    val combine = { (t: Option[VALUE], t2: VALUE2) =>
      if (t.isEmpty) {
        combineF.evaluate(null.asInstanceOf[VALUE], t2)
      } else {
        combineF.evaluate(t.get, t2)
      }
    }

    val lInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.rightJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(lInt))
  }

  // Right join that combines each right value with the aligned left value, which may be missing.
  def rightJoin[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                       (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                       (implicit interpolator: Interpolator[VALUE] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    // Right values are always present here; a missing left becomes null as combineF's first
    // argument.
    val combine = { (t: Option[VALUE], t2: VALUE2) =>
      if (t.isEmpty) {
        combineF.evaluate(null.asInstanceOf[VALUE], t2)
      } else {
        combineF.evaluate(t.get, t2)
      }
    }

    // The optional left interpolator is adapted as in fullAlign.
    val lInt = if (interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.rightJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(lInt))
  }

  // Deprecated; same body as leftOuterAlign.
  @Deprecated
  def leftOuterAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE2] = null): (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val rInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.leftOuterAlignSeries(tsRDD.asTimeSeriesRDD)(interpolator = rInt)
    (new JavaTimeSeriesRDD(aligned._1), new JavaTimeSeriesRDD(aligned._2.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE2] else x.get)))
  }

  // Same shape as leftAlign but backed by leftOuterAlignSeries. The left result is wrapped as
  // returned and missing right values become null.
  def leftOuterAlign[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE2] = null): (JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val rInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.leftOuterAlignSeries(tsRDD.asTimeSeriesRDD)(interpolator = rInt)
    (new JavaTimeSeriesRDD(aligned._1), new JavaTimeSeriesRDD(aligned._2.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE2] else x.get)))
  }

  // Deprecated; same body as leftOuterJoin.
  @Deprecated
  def leftOuterJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                             (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                             (implicit interpolator: Interpolator[VALUE2] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    val combine = { (t: VALUE, t2: Option[VALUE2]) =>
      if (t2.isEmpty) {
        combineF.evaluate(t, null.asInstanceOf[VALUE2])
      } else {
        combineF.evaluate(t, t2.get)
      }
    }
    val rInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.leftOuterJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(rInt))
  }

  // Left-outer join that uses the same Option-to-null combine as leftJoin but calls
  // leftOuterJoinSeries.
  def leftOuterJoin[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                           (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                           (implicit interpolator: Interpolator[VALUE2] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    // A missing right value reaches combineF as null; a present one is unwrapped.
    val combine = { (t: VALUE, t2: Option[VALUE2]) =>
      if (t2.isEmpty) {
        combineF.evaluate(t, null.asInstanceOf[VALUE2])
      } else {
        combineF.evaluate(t, t2.get)
      }
    }
    val rInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE2], f: ObservationCollection[VALUE2], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.leftOuterJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(rInt))
  }

  // Deprecated; same body as rightOuterAlign.
  @Deprecated
  def rightOuterAlignSeries[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE] = null):(JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val lInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.rightOuterAlignSeries(tsRDD.asTimeSeriesRDD)(interpolator = lInt)
    (new JavaTimeSeriesRDD(aligned._1.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE] else x.get)), new JavaTimeSeriesRDD(aligned._2))
  }

  // Same shape as rightAlign but backed by rightOuterAlignSeries. Only the left output is
  // null-mapped.
  def rightOuterAlign[VALUE2](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])(implicit interpolator: Interpolator[VALUE] = null):(JavaTimeSeriesRDD[KEY, VALUE], JavaTimeSeriesRDD[KEY, VALUE2]) = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    val lInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    val aligned = tsrdd.rightOuterAlignSeries(tsRDD.asTimeSeriesRDD)(interpolator = lInt)
    (new JavaTimeSeriesRDD(aligned._1.mapSeriesValue(x => if(x.isEmpty) null.asInstanceOf[VALUE] else x.get)), new JavaTimeSeriesRDD(aligned._2))
  }

  // Deprecated; same body as rightOuterJoin.
  @Deprecated
  def rightOuterJoinSeries[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                              (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                              (implicit interpolator: Interpolator[VALUE] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    val combine = { (t: Option[VALUE], t2: VALUE2) =>
      if (t.isEmpty) {
        combineF.evaluate(null.asInstanceOf[VALUE], t2)
      } else {
        combineF.evaluate(t.get, t2)
      }
    }
    val lInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.rightOuterJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(lInt))
  }

  // Right-outer join that uses the same Option-to-null combine as rightJoin but calls
  // rightOuterJoinSeries.
  def rightOuterJoin[VALUE2, VALUEOUT](tsRDD: JavaTimeSeriesRDD[KEY, VALUE2])
                                            (combineF: BinaryMapFunction[VALUE, VALUE2, VALUEOUT])
                                            (implicit interpolator: Interpolator[VALUE] = null): JavaTimeSeriesRDD[KEY, VALUEOUT] = {
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val vtag2 = JavaTimeSeriesRDD.fakeClassTag[VALUEOUT]

    // A missing left value reaches combineF as null; a present one is unwrapped.
    val combine = { (t: Option[VALUE], t2: VALUE2) =>
      if (t.isEmpty) {
        combineF.evaluate(null.asInstanceOf[VALUE], t2)
      } else {
        combineF.evaluate(t.get, t2)
      }
    }
    val lInt = if(interpolator == null) None else Some((h: ObservationCollection[VALUE], f: ObservationCollection[VALUE], ts: Long) => interpolator.interpolate(Observations(h.toSeq), Observations(f.toSeq), ts))

    new JavaTimeSeriesRDD(tsrdd.rightOuterJoinSeries(tsRDD.asTimeSeriesRDD)(combine)(lInt))
  }

  // Deprecated; same body as union.
  @Deprecated
  def unionSeries(other : JavaTimeSeriesRDD[KEY, VALUE]) = {
    new JavaTimeSeriesRDD(tsrdd.unionSeries(other.asTimeSeriesRDD))
  }

  // Combines with another RDD of the same key and value types through unionSeries. The result's
  // tags come from this instance, and its type is inferred as JavaTimeSeriesRDD[KEY, VALUE].
  def union(other : JavaTimeSeriesRDD[KEY, VALUE]) = {
    new JavaTimeSeriesRDD(tsrdd.unionSeries(other.asTimeSeriesRDD))
  }

  // Deprecated; same body as forecast with a single model.
  @Deprecated
  def forecastSeries(numPredictions : Int, observationForecastingModel : ObservationForecastingModel[VALUE], confidence : Double) : JavaTimeSeriesRDD[KEY, Prediction[VALUE]] = {
    implicit val ptag: ClassTag[Prediction[VALUE]] = ClassTag(classOf[Prediction[VALUE]])
    new JavaTimeSeriesRDD(tsrdd.forecastSeries(numPredictions, observationForecastingModel, confidence))
  }

  // Forecasts numPredictions values for every series with one shared model at the given
  // confidence. Prediction's tag is built from its erased class.
  def forecast(numPredictions : Int, observationForecastingModel : ObservationForecastingModel[VALUE], confidence : Double) : JavaTimeSeriesRDD[KEY, Prediction[VALUE]] = {
    implicit val ptag: ClassTag[Prediction[VALUE]] = ClassTag(classOf[Prediction[VALUE]])
    new JavaTimeSeriesRDD(tsrdd.forecastSeries(numPredictions, observationForecastingModel, confidence))
  }

  // Deprecated; same body as forecast with per-key models.
  @Deprecated
  def forecastSeries(numPredictions : Int, modelMap : java.util.Map[KEY, ObservationForecastingModel[VALUE]], confidence : Double) : JavaTimeSeriesRDD[KEY, Prediction[VALUE]] = {
    implicit val ptag: ClassTag[Prediction[VALUE]] = ClassTag(classOf[Prediction[VALUE]])
    new JavaTimeSeriesRDD(tsrdd.forecastSeries(numPredictions, modelMap.asScala.toMap, confidence))
  }

  // Per-key models: the Java map is viewed with asScala and copied into an immutable Scala Map by
  // toMap. Changes made to the Java map after this call are not seen.
  def forecast(numPredictions : Int, modelMap : java.util.Map[KEY, ObservationForecastingModel[VALUE]], confidence : Double) : JavaTimeSeriesRDD[KEY, Prediction[VALUE]] = {
    implicit val ptag: ClassTag[Prediction[VALUE]] = ClassTag(classOf[Prediction[VALUE]])
    new JavaTimeSeriesRDD(tsrdd.forecastSeries(numPredictions, modelMap.asScala.toMap, confidence))
  }

  // Slices each series between start and end, given in raw timestamp units, by delegating to
  // sliceSeries. Key and value tags are unchanged.
  def sliceSeries(start: Long, end: Long): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD(tsrdd.sliceSeries(start, end))(kClassTag, kClassTag2)
  }

  // Same slice with ZonedDateTime bounds; timeUnit is forwarded together with both bounds.
  def sliceSeries(start: ZonedDateTime, end: ZonedDateTime, timeUnit: TimeUnit): JavaTimeSeriesRDD[KEY, VALUE] = {
    new JavaTimeSeriesRDD(tsrdd.sliceSeries(start, end, timeUnit))(kClassTag, kClassTag2)
  }
}

/**
 * Holds the implicit conversion to the segment view and the Java entry points that build a
 * JavaTimeSeriesRDD from object files, pair RDDs, DataFrames, Datasets and multi time series.
 * Every factory uses fakeClassTag tags for the erased KEY and VALUE, except where a concrete class
 * such as Row is known.
 */
object JavaTimeSeriesRDD extends Serializable {
  /**
   * Implicit conversion used by the segmenting methods. Any JavaTimeSeriesRDD of Segment values
   * becomes a JavaSegmentTimeSeriesRDDFunctions wherever that type is expected, provided tags for
   * K and V are in scope.
   */
  implicit def toSegmentTimeSeriesFunctions[K, V](tsRDD: JavaTimeSeriesRDD[K, Segment[V]])
                                                 (implicit ktag: ClassTag[K],
                                                  vtag: ClassTag[V]): JavaSegmentTimeSeriesRDDFunctions[K, V] =
    new JavaSegmentTimeSeriesRDDFunctions[K, V](tsRDD)(ktag, vtag)

  /**
   * Loads a TimeSeriesRDD from an object file at path. KEY and VALUE are not checked against the
   * stored data here, because both tags are AnyRef.
   */
  def fromObjectFile[KEY, VALUE](sparkSession : SparkSession, path: String): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val keyTag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUE]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromObjectFile(sparkSession, path))
  }

  /**
   * Groups individual keyed observations into series through TimeSeriesRDD.fromObservations,
   * passing no combine function.
   */
  def fromObservations[KEY, VALUE](javaRDD: JavaPairRDD[KEY, Observation[VALUE]]): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val keyTag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUE]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromObservations(javaRDD.rdd))
  }

  /**
   * Variant with combineFunction for values that must be merged. Each Scala Seq is exposed to the
   * function as a java.util.List view via asJava, and the lambda is cast to Seq[VALUE] => VALUE
   * before being wrapped in Some.
   */
  def fromObservations[KEY, VALUE](javaRDD: JavaPairRDD[KEY, Observation[VALUE]], combineFunction : UnaryMapFunction[java.util.List[VALUE], VALUE]): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val keyTag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUE]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromObservations(javaRDD.rdd, Some((x : Seq[VALUE]) => combineFunction.evaluate(x.asJava))))
  }

  /**
   * Wraps an existing JavaPairRDD of series directly; no grouping is done here.
   */
  def fromJavaPairRDD[KEY, VALUE](seriesRDD : JavaPairRDD[KEY, ObservationCollection[VALUE]]) : JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val keyTag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUE]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromJavaPairRDD(seriesRDD))
  }

  /**
   * Entry point for Datasets coming from Python: key, timestamp and value name the columns to
   * read. The bounds require Comparable, Serializable keys and Serializable values.
   */
  def fromPythonDataset[KEY <: Comparable[KEY] with java.io.Serializable, VALUE <: java.io.Serializable](ds: Dataset[Any], key: String, timestamp: String, value: String): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val ktag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    implicit val vtag = JavaTimeSeriesRDD.fakeClassTag[VALUE]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromPythonDataset(ds, key, timestamp, value))
  }

  /**
   * Builds series from three named DataFrame columns: key, timestamp and value.
   */
  def fromDataFrame[KEY <: Comparable[KEY], VALUE](df : DataFrame, keyCol : String, tsCol : String, valueCol : String) : JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val ctag = JavaTimeSeriesRDD.fakeClassTag[VALUE]
    implicit val ktag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromDataFrame(df, keyCol, tsCol, valueCol))
  }

  /**
   * Without a value column, each observation's value is the whole Row, so the value tag is the
   * real Row class rather than AnyRef.
   */
  def fromDataFrame[KEY <: Comparable[KEY]](df : DataFrame, keyCol : String, tsCol : String) : JavaTimeSeriesRDD[KEY, Row] = {
    implicit val ktag = JavaTimeSeriesRDD.fakeClassTag[KEY]
    implicit val ctag: ClassTag[Row] = ClassTag(classOf[Row])
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromDataFrame(df, keyCol, tsCol))
  }

  /**
   * Delegates to fromTimeSeriesDataFrame with the key column and the column named by
   * timeSeriesCol.
   */
  def fromTimeSeriesDataFrame[KEY <: Comparable[KEY], VALUE](df: DataFrame, keyCol : String, timeSeriesCol : String): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val ctag = fakeClassTag[VALUE]
    implicit val ktag = fakeClassTag[KEY]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromTimeSeriesDataFrame(df, keyCol, timeSeriesCol))
  }

  /**
   * Builds series from a typed Dataset of (key, timestamp, value) triples, where the timestamp is
   * a boxed java.lang.Long.
   */
  def fromDataset[KEY <: Comparable[KEY] with java.io.Serializable, VALUE <: java.io.Serializable](ds: Dataset[(KEY, lang.Long, VALUE)]): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val ctag = fakeClassTag[VALUE]
    implicit val ktag = fakeClassTag[KEY]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromDataset(ds.asInstanceOf[Dataset[(KEY, Long, VALUE)]]))
  }

  /**
   * Converts a core MultiTimeSeries by wrapping it in ScalaMultiTimeSeries, the form the Scala
   * factory accepts.
   */
  def fromMultiTimeSeries[KEY, VALUE](mts: MultiTimeSeries[KEY, VALUE]): JavaTimeSeriesRDD[KEY, VALUE] = {
    implicit val ctag = fakeClassTag[VALUE]
    implicit val ktag = fakeClassTag[KEY]
    new JavaTimeSeriesRDD(TimeSeriesRDD.fromMultiTimeSeries(new ScalaMultiTimeSeries(mts)))
  }

  // stand-in tag for types that are erased when called from Java
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

  /**
   * Enumeration of seven join kinds. The JoinType alias lets code name the value type as
   * JoinType.JoinType.
   */
  protected object JoinType extends Enumeration {
    type JoinType = Value
    val Full, Inner, Left, Right, LeftOuter, RightOuter, None = Value
  }
}
