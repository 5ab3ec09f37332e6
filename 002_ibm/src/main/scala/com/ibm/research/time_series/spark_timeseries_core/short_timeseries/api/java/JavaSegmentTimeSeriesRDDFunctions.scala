/*
 * Exposes segment operations to Java callers for a time-series RDD whose values are
 * Segment[VALUE]. Each method unwraps the Scala TimeSeriesRDD, calls the matching Scala segment
 * function, and wraps the result in a new JavaTimeSeriesRDD, leaving the input unchanged.
 * ClassTags are passed explicitly: kClassTag for keys, the context-bound tag for VALUE, and
 * fakeClassTag for output types that the caller never supplies.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java

import scala.reflect.ClassTag

import com.ibm.research.time_series.core.functions.UnaryMapFunction
import com.ibm.research.time_series.core.transform.{BinaryReducer, UnaryTransform}
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
class JavaSegmentTimeSeriesRDDFunctions[KEY : ClassTag, VALUE : ClassTag](tsRDD: JavaTimeSeriesRDD[KEY, Segment[VALUE]])
  extends JavaTimeSeriesRDD[KEY, Segment[VALUE]](tsRDD.asTimeSeriesRDD) with Serializable {

  /**
   * Applies the transform inside each segment, so the result still holds Segment values, now of
   * VALUE2.
   */
  def transformSeriesSegments[VALUE2](transform: UnaryTransform[VALUE, VALUE2]): JavaTimeSeriesRDD[KEY, Segment[VALUE2]] = {
    implicit val vtag: ClassTag[VALUE2] = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, Segment[VALUE2]](
      TimeSeriesRDD.toSegmentTimeSeriesFunctions(tsRDD.asTimeSeriesRDD)(kClassTag, implicitly[ClassTag[VALUE]])
        .transformSeriesSegments(transform))(kClassTag, implicitly[ClassTag[Segment[VALUE2]]])
  }

  /**
   * The Java UnaryMapFunction is adapted to a Scala lambda that calls evaluate on each segment
   * value.
   */
  def mapSeriesSegments[VALUE2](f: UnaryMapFunction[VALUE, VALUE2]):JavaTimeSeriesRDD[KEY, Segment[VALUE2]] = {
    implicit val vtag: ClassTag[VALUE2] = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, Segment[VALUE2]](
      TimeSeriesRDD.toSegmentTimeSeriesFunctions(tsRDD.asTimeSeriesRDD)(kClassTag, implicitly[ClassTag[VALUE]])
        .mapSeriesSegments(x => f.evaluate(x)))(kClassTag, implicitly[ClassTag[Segment[VALUE2]]])
  }

  /**
   * The function collapses each segment's values into one VALUE2, so the result holds plain values
   * rather than segments.
   */
  def reduceSeriesSegments[VALUE2](f: UnaryMapFunction[Iterable[VALUE], VALUE2]):JavaTimeSeriesRDD[KEY, VALUE2] = {
    implicit val vtag: ClassTag[VALUE2] = fakeClassTag[VALUE2]
    new JavaTimeSeriesRDD[KEY, VALUE2](
      TimeSeriesRDD.toSegmentTimeSeriesFunctions(tsRDD.asTimeSeriesRDD)(kClassTag, implicitly[ClassTag[VALUE]])
        .reduceSeriesSegments(x => f.evaluate(x)))(kClassTag, vtag)
  }

  /**
   * Combines this series with other by key through the Scala transformSeries and the reducer, then
   * tags the VALUE3 result with a fakeClassTag.
   */
  def transformSeries[VALUE2, VALUE3](other: JavaTimeSeriesRDD[KEY, Segment[VALUE2]])
                                     (reducer: BinaryReducer[VALUE, VALUE2, VALUE3]): JavaTimeSeriesRDD[KEY, VALUE3] = {
    val vtmp: ClassTag[VALUE] = fakeClassTag[VALUE]
    implicit val vtag2: ClassTag[VALUE3] = fakeClassTag[VALUE3]
    new JavaTimeSeriesRDD[KEY, VALUE3](
      tsRDD.asTimeSeriesRDD.transformSeries(other.asTimeSeriesRDD)(reducer))(kClassTag, vtag2)
  }

  /**
   * The cast only changes the static type, so the tag's runtimeClass stays Object whatever T is.
   */
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]] // AnyRef ClassTag used as a stand-in for the unknown one
}
