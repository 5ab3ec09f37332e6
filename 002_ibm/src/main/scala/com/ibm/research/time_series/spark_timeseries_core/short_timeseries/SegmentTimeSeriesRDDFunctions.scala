/*
 * Adds segment operations to an RDD whose series hold segments. The first three methods each map
 * every series into a local time series, apply one segment operation there, and collect the result
 * back into a series. transformSeries instead hands this RDD, the other RDD and a reducer to the
 * RDD's own transformSeries.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import com.ibm.research.time_series.core.transform._
import scala.reflect.ClassTag
import scala.collection.JavaConversions._
import com.ibm.research.time_series.core.scala_api.timeseries._
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.utils._

class SegmentTimeSeriesRDDFunctions[KEY: ClassTag, VALUE: ClassTag](tsRDD: TimeSeriesRDD[KEY, Segment[VALUE]]) 
    extends Serializable {

  // each series is turned into a time series of segments so the segment operations can be applied to it
  def transformSeriesSegments[VALUE2: ClassTag](transform: UnaryTransform[VALUE, VALUE2]): TimeSeriesRDD[KEY, Segment[VALUE2]] =
    tsRDD.mapSeries(_.toTimeSeries.transformSegments(transform).collect())
    
  /**
   * Applies f to the values inside each segment, so the result still holds segments, now of
   * VALUE2.
   */
  def mapSeriesSegments[VALUE2: ClassTag](f: (VALUE => VALUE2)): TimeSeriesRDD[KEY, Segment[VALUE2]] =
    tsRDD.mapSeries(_.toTimeSeries.mapSegments(f).collect())
      
  /**
   * f collapses each segment's values into one VALUE2, so the result holds plain values, not
   * segments.
   */
  def reduceSeriesSegments[VALUE2: ClassTag](f: (Iterable[VALUE] => VALUE2)): TimeSeriesRDD[KEY, VALUE2] =
    tsRDD.mapSeries(_.toTimeSeries.reduceSegments(f).collect())
  
  /**
   * Unlike the methods above, there is no per-series conversion here.
   */
  def transformSeries[VALUE2: ClassTag, VALUE3: ClassTag](other: TimeSeriesRDD[KEY, Segment[VALUE2]], 
                              reducer: BinaryReducer[VALUE, VALUE2, VALUE3]): TimeSeriesRDD[KEY, VALUE3] =
    tsRDD.transformSeries(other)(reducer)
}
