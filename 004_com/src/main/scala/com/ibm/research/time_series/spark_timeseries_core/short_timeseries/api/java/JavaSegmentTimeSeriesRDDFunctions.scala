/*
 * Gives Java callers segment-aware operations on a JavaTimeSeriesRDD whose values are Segments.
 * Each method unwraps the Scala TimeSeriesRDD with asTimeSeriesRDD and calls the matching Scala
 * segment operation. It then wraps the result in a new JavaTimeSeriesRDD, passing the key tag and
 * a value tag explicitly, because Java code cannot supply Scala ClassTags. Each deprecated method
 * has a newer counterpart with an identical body, so a change to one should be mirrored in the
 * other.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java

import com.ibm.research.time_series.core.functions.UnaryMapFunction
import com.ibm.research.time_series.core.transform.BinaryReducer
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.core.transform.UnaryTransform

import scala.reflect.ClassTag

/**
 * The parent is built from the same underlying RDD, so the plain JavaTimeSeriesRDD methods and
 * kClassTag are inherited.
 */
class JavaSegmentTimeSeriesRDDFunctions[KEY : ClassTag, VALUE : ClassTag] ( tsRDD : JavaTimeSeriesRDD[KEY, Segment[VALUE]]) extends JavaTimeSeriesRDD[KEY, Segment[VALUE]](tsRDD.asTimeSeriesRDD) with Serializable {
  @Deprecated
  def transformSeriesSegments[VALUE2](transform: UnaryTransform[VALUE, VALUE2]): JavaTimeSeriesRDD[KEY, Segment[VALUE2]] = {
    val vtag = fakeClassTag[VALUE2]
    // A ClassTag for Segment[VALUE2] depends only on the erased class Segment, so implicitly can
    // produce it even though VALUE2 has no tag.
    new JavaTimeSeriesRDD[KEY, Segment[VALUE2]](tsRDD.asTimeSeriesRDD.transformSeriesSegments(transform)(vtag))(kClassTag,implicitly[ClassTag[Segment[VALUE2]]])
  }

  /**
   * Same body as transformSeriesSegments above.
   */
  def transformSegments[VALUE2](transform: UnaryTransform[VALUE, VALUE2]): JavaTimeSeriesRDD[KEY, Segment[VALUE2]] = {
    val vtag = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, Segment[VALUE2]](tsRDD.asTimeSeriesRDD.transformSeriesSegments(transform)(vtag))(kClassTag,implicitly[ClassTag[Segment[VALUE2]]])
  }

  @Deprecated
  def mapSeriesSegments[VALUE2](f: UnaryMapFunction[VALUE, VALUE2])
  : JavaTimeSeriesRDD[KEY, Segment[VALUE2]] = {
    val vtag = fakeClassTag[VALUE2]
    // f.evaluate turns the Java UnaryMapFunction into the Scala function that mapSeriesSegments
    // expects.
    new JavaTimeSeriesRDD[KEY, Segment[VALUE2]](tsRDD.asTimeSeriesRDD.mapSeriesSegments(x => f.evaluate(x))(vtag))(kClassTag,implicitly[ClassTag[Segment[VALUE2]]])
  }

  def mapSegments[VALUE2](f: UnaryMapFunction[VALUE, VALUE2])
  : JavaTimeSeriesRDD[KEY, Segment[VALUE2]] = {
    val vtag = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, Segment[VALUE2]](tsRDD.asTimeSeriesRDD.mapSeriesSegments(x => f.evaluate(x))(vtag))(kClassTag,implicitly[ClassTag[Segment[VALUE2]]])
  }

  @Deprecated
  def reduceSeriesSegments[VALUE2](f: UnaryMapFunction[Iterable[VALUE], VALUE2]): JavaTimeSeriesRDD[KEY, VALUE2] = {
    val vtag = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, VALUE2](tsRDD.asTimeSeriesRDD.reduceSeriesSegments(x => f.evaluate(x))(vtag))(kClassTag,vtag)
  }

  /**
   * Same body as reduceSeriesSegments above.
   */
  def reduceSegments[VALUE2](f: UnaryMapFunction[Iterable[VALUE], VALUE2]): JavaTimeSeriesRDD[KEY, VALUE2] = {
    val vtag = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, VALUE2](tsRDD.asTimeSeriesRDD.reduceSeriesSegments(x => f.evaluate(x))(vtag))(kClassTag,vtag)
  }

  @Deprecated
  def transformSeries[VALUE2, VALUE3](other: JavaTimeSeriesRDD[KEY, Segment[VALUE2]])
                           (reducer: BinaryReducer[VALUE,VALUE2,VALUE3]): JavaTimeSeriesRDD[KEY, VALUE3] = {
    val vtag = fakeClassTag[VALUE3]
    val vtag2 = fakeClassTag[VALUE3]
    // The Segment[VALUE2] tag for other is built the same way as in transformSeriesSegments, and
    // vtag2 is the tag given for VALUE3.
    new JavaTimeSeriesRDD[KEY, VALUE3](tsRDD.asTimeSeriesRDD.transformSeries(other.asTimeSeriesRDD)(reducer)(implicitly[ClassTag[Segment[VALUE2]]],vtag2))(kClassTag,vtag2)
  }

  /**
   * Same body as the deprecated transformSeries above.
   */
  def transform[VALUE2, VALUE3](other: JavaTimeSeriesRDD[KEY, Segment[VALUE2]])
                                    (reducer: BinaryReducer[VALUE,VALUE2,VALUE3]): JavaTimeSeriesRDD[KEY, VALUE3] = {
    val vtag = fakeClassTag[VALUE3]
    val vtag2 = fakeClassTag[VALUE3]
    new JavaTimeSeriesRDD[KEY, VALUE3](tsRDD.asTimeSeriesRDD.transformSeries(other.asTimeSeriesRDD)(reducer)(implicitly[ClassTag[Segment[VALUE2]]],vtag2))(kClassTag,vtag2)
  }

  @Deprecated
  def flattenSeries: JavaTimeSeriesRDD[(KEY, Long), VALUE] = {
    // Each flattened element is rebuilt as a pair of its first two fields and rewrapped with
    // TimeSeriesRDD.fromRDD, so the key becomes a (KEY, Long) tuple.
    new JavaTimeSeriesRDD[(KEY, Long), VALUE](TimeSeriesRDD.fromRDD(tsRDD.asTimeSeriesRDD.flattenSeries.rdd.map(x => ((x._1,x._2)))))
  }

  /**
   * Same body as flattenSeries above.
   */
  def flatten: JavaTimeSeriesRDD[(KEY, Long), VALUE] = {
    new JavaTimeSeriesRDD[(KEY, Long), VALUE](TimeSeriesRDD.fromRDD(tsRDD.asTimeSeriesRDD.flattenSeries.rdd.map(x => ((x._1,x._2)))))
  }

  // stand-in ClassTag for types whose real tag is not available from the Java side
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}
