/*
 * Adapts time-series RDD operations for callers that pass loosely typed arguments, and converts
 * (key, series) pairs to and from byte arrays using Java object serialization. The window and step
 * values are narrowed to Long before segmenting, and reduced results are repackaged as plain Java
 * lists. BytesToKeyAndSeries and KeyAndSeriesToBytes are inverses: bytes written by one are meant
 * to be read by the other.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import java.io._
import java.util

import org.apache.spark.api.java.JavaRDD
import org.apache.spark.api.java.function.{Function, PairFunction}
import com.ibm.research.time_series.core.transform.UnaryReducer
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.api.java.JavaTimeSeriesRDD

private object PythonConnector {

  /**
   * Window and step may each arrive as Int or Long and are widened to Long; any other runtime
   * type, such as Double, matches no case and raises a MatchError.
   */
  def segmentSeriesByTime[KEY,VALUE](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE],window : Any,step : Any,inclusive : Boolean): JavaTimeSeriesRDD[KEY, Segment[VALUE]] = {
    (window,step) match {
      case (w : Int,s : Int) => timeSeriesRDD.segmentSeriesByTime(w.toLong,s.toLong, inclusive = inclusive)
      case (w : Long,s : Int) => timeSeriesRDD.segmentSeriesByTime(w,s.toLong, inclusive = inclusive)
      case (w : Int,s : Long) => timeSeriesRDD.segmentSeriesByTime(w.toLong,s, inclusive = inclusive)
      case (w : Long,s : Long) => timeSeriesRDD.segmentSeriesByTime(w,s, inclusive = inclusive)
    }
  }

  def reduceSeries[KEY,VALUE,VALUE2](timeSeriesRDD: JavaTimeSeriesRDD[KEY, VALUE],unaryReducer : UnaryReducer[VALUE,VALUE2]): JavaRDD[util.List[Any]] = {
    // Each (key, reduced value) tuple becomes a two-element Java list [key, value].
    timeSeriesRDD.reduceSeries(unaryReducer).rdd.map(x => java.util.Arrays.asList(x._1 , x._2)).toJavaRDD()
  }

}

private class BytesToKeyAndSeries extends PairFunction[Array[Byte], Any, ObservationCollection[Any]] {
  override def call(arr: Array[Byte]): (Any, ObservationCollection[Any]) = {
    val ois = new ObjectInputStream(new ByteArrayInputStream(arr))
    // The cast is unchecked for the tuple's element types, so a payload of a different shape fails
    // only when its parts are used.
    ois.readObject.asInstanceOf[(Any, ObservationCollection[Any])]
  }
}

private class KeyAndSeriesToBytes extends Function[(Any, ObservationCollection[Any]), Array[Byte]] {
  override def call(pair : (Any, ObservationCollection[Any])): Array[Byte] = {
    val baStreamTS: ByteArrayOutputStream = new ByteArrayOutputStream
    val ooStreamTS: ObjectOutputStream = new ObjectOutputStream(baStreamTS)
    ooStreamTS.writeObject(pair)
    // Closing flushes the object stream's buffer into the byte stream, so the bytes are complete
    // before toByteArray reads them.
    ooStreamTS.close()
    val result = baStreamTS.toByteArray
    baStreamTS.close()
    result
  }
}
