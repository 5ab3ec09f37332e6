/*
 * Adds segment operations to an RDD of keyed time series whose observations are Segments. Each
 * operation except transform maps every series on its own: the series is turned into a time
 * series, the segment operation is applied, and collect() turns the result back into an
 * observation collection under the same key. transform instead passes both RDDs and the reducer to
 * tsRDD.transformSeries. Each deprecated method has the same body as the method after it.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import scala.reflect.ClassTag
import scala.collection.JavaConverters._

import com.ibm.research.time_series.core.scala_api.utils.Implicits._

import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.core.transform.BinaryReducer
import com.ibm.research.time_series.core.transform.UnaryTransform

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries._

class SegmentTimeSeriesRDDFunctions[KEY : ClassTag, VALUE : ClassTag](tsRDD:TimeSeriesRDD[KEY,Segment[VALUE]]) extends
        AnyRef with Serializable {

  @Deprecated
  def transformSeriesSegments[VALUE2 : ClassTag](transform:UnaryTransform[VALUE,VALUE2]) : TimeSeriesRDD[KEY,Segment[VALUE2]] =
    tsRDD.mapSeries[Segment[VALUE2]](_.toTimeSeries.transformSegments(transform).collect())
  def transformSegments[VALUE2 : ClassTag](transform:UnaryTransform[VALUE,VALUE2]) : TimeSeriesRDD[KEY,Segment[VALUE2]] =
    // The values inside each segment change type, but the segments themselves stay, so the result
    // is still segmented.
    tsRDD.mapSeries[Segment[VALUE2]](_.toTimeSeries.transformSegments(transform).collect())

  @Deprecated
  def mapSeriesSegments[VALUE2 : ClassTag](f:VALUE => VALUE2) : TimeSeriesRDD[KEY,Segment[VALUE2]] =
    tsRDD.mapSeries[Segment[VALUE2]](_.toTimeSeries.mapSegments(f).collect())
  def mapSegments[VALUE2 : ClassTag](f:VALUE => VALUE2) : TimeSeriesRDD[KEY,Segment[VALUE2]] =
    tsRDD.mapSeries[Segment[VALUE2]](_.toTimeSeries.mapSegments(f).collect())

  @Deprecated
  def reduceSeriesSegments[VALUE2 : ClassTag](f:Iterable[VALUE] => VALUE2) : TimeSeriesRDD[KEY,VALUE2] =
    tsRDD.mapSeries[VALUE2](_.toTimeSeries.reduceSegments(f).collect())
  def reduceSegments[VALUE2 : ClassTag](f:Iterable[VALUE] => VALUE2) : TimeSeriesRDD[KEY,VALUE2] =
    // Each segment is collapsed to a single value by f, so the element type drops from
    // Segment[VALUE] to VALUE2 and the result is no longer segmented.
    tsRDD.mapSeries[VALUE2](_.toTimeSeries.reduceSegments(f).collect())

  @Deprecated
  def transformSeries[VALUE2 : ClassTag,VALUE3 : ClassTag](other:TimeSeriesRDD[KEY,Segment[VALUE2]])(reducer:BinaryReducer[VALUE,VALUE2,VALUE3]) : TimeSeriesRDD[KEY,VALUE3] =
    tsRDD.transformSeries(other)(reducer)
  def transform[VALUE2 : ClassTag,VALUE3 : ClassTag](other:TimeSeriesRDD[KEY,Segment[VALUE2]])(reducer:BinaryReducer[VALUE,VALUE2,VALUE3]) : TimeSeriesRDD[KEY,VALUE3] =
    // The reducer gets this RDD's segments as its first input and other's segments as its second.
    tsRDD.transformSeries(other)(reducer)

  // each segment becomes its own series, keyed by (key, segment time tick)
  @Deprecated
  def flattenSeries : TimeSeriesRDD[(KEY,Long),VALUE] = {
    TimeSeriesRDD.fromRDD(tsRDD.rdd.flatMap {
      case multiSeries:(KEY,ObservationCollection[Segment[VALUE]]) =>
        val key = multiSeries._1
        multiSeries._2.asScala.map((x) => ((key, x.getTimeTick), x.getValue))
            }.mapValues(_.observations))
  }
  // each segment becomes its own series, keyed by (key, segment time tick)
  def flatten : TimeSeriesRDD[(KEY,Long),VALUE] = {
    // Each segment becomes its own series. For example, key "a" with segments at ticks 0 and 10
    // gives series keyed ("a",0) and ("a",10); two segments at the same tick would share a key.
    TimeSeriesRDD.fromRDD(tsRDD.rdd.flatMap {
      case multiSeries:(KEY,ObservationCollection[Segment[VALUE]]) =>
        val key = multiSeries._1
        multiSeries._2.asScala.map((x) => ((key, x.getTimeTick), x.getValue))
    }.mapValues(_.observations))
  }

}
