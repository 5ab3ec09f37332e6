/*
 * Lets series of different element types be handled as ScalaTimeSeries[Any] while keeping a tag of
 * their real type. Each subclass casts its typed series to Any and hands it to AnyTimeSeries.
 * AnyTimeSeries builds itself from that series' inner ts. The subclass fixes anyType to the
 * matching TSType value, so code holding an AnyTimeSeries can check anyType before casting values
 * back.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.utils.Segment

@SerialVersionUID(1401044772062245950L)
abstract class AnyTimeSeries(ts: ScalaTimeSeries[Any]) extends ScalaTimeSeries[Any](ts.ts) with Serializable {
  /**
   * Each subclass sets this to the TSType value matching its element type.
   */
  val anyType: TSType.Value

  /**
   * collect() gathers every observation to build the string, so its cost grows with series length.
   */
  override def toString = ts.collect().toString
}

/**
 * Generic casts are unchecked under erasure, so this cast never fails at construction.
 */
class StringAnyTimeSeries(ts: ScalaTimeSeries[String]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.String
}

class DoubleAnyTimeSeries(ts: ScalaTimeSeries[Double]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.Double
}

class DoubleArrayAnyTimeSeries(ts: ScalaTimeSeries[Array[Double]]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.DoubleArray
}
class StringArrayAnyTimeSeries(ts: ScalaTimeSeries[Array[String]]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.StringArray
}

class SegmentStringAnyTimeSeries(ts: ScalaTimeSeries[Segment[String]]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.SegmentString
}

class SegmentDoubleAnyTimeSeries(ts: ScalaTimeSeries[Segment[Double]]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.SegmentDouble
}

class SegmentStringArrayAnyTimeSeries(ts: ScalaTimeSeries[Segment[Array[String]]]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.SegmentStringArray
}

class SegmentDoubleArrayAnyTimeSeries(ts: ScalaTimeSeries[Segment[Array[Double]]]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.SegmentDoubleArray
}

/**
 * The values of a series mapped by a boolean expression (TS_MAP with TS_EXP_GT, for example).
 */
class BooleanAnyTimeSeries(ts: ScalaTimeSeries[Boolean]) extends AnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Any]]) {
  override val anyType = TSType.Boolean
}

/**
 * Element-type tags, one for each AnyTimeSeries subclass.
 */
object TSType extends Enumeration {
  val Double, String, DoubleArray, StringArray, SegmentDouble, SegmentString, SegmentDoubleArray, SegmentStringArray, Boolean = Value
}
