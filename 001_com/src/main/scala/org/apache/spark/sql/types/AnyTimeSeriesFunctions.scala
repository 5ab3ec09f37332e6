/*
 * Registers SQL functions over type-tagged series: each one collects its input series, computes
 * the new observations, and passes them to wrap with the element type the result should carry.
 * Helpers pick that type: typeOf for mapped values, segmentType for segmentations, and join for
 * the paired results. register must run before the names are used in SQL, and unregister drops the
 * same thirteen names. Any element type a function does not support raises a TSException naming
 * what it needs.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.exceptions.TSException
import com.ibm.research.time_series.core.functions.Interpolator
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.timeseries.TimeSeries
import com.ibm.research.time_series.core.utils.{ObservationCollection, Segment}
import com.ibm.research.time_series.spark_timeseries_sql.types._
import org.apache.spark.sql.SparkSession

import scala.collection.JavaConverters._

/**
 * SQL functions on series of any element type: mapping by an expression, joins and alignment,
 * segmentation, filling and combining values. Results are built at once, so each series crossing
 * a query carries its observations, not the chain that made them.
 */
object AnyTimeSeriesFunctions {

  def register(spark: SparkSession): Unit = {
    // the element type of the result is that of the mapped values (an empty series keeps its own)
    spark.udf.register("TS_MAP", (ts: AnyTimeSeries, exp: ExpressionType[Any, Any]) => {
      val mapped = ts.map(exp).collect()
      // The first non-null mapped value decides the type, so doubles mapped to strings give a
      // String series; if every mapped value is null, the input's type is kept as well.
      wrap(mapped.asScala.find(_.getValue != null).map(o => typeOf(o.getValue)).getOrElse(ts.anyType), mapped)
    })
    // pairs [left, right] at the ticks both series share
    spark.udf.register("TS_INNER_JOIN", (left: AnyTimeSeries, right: AnyTimeSeries) =>
      join(left, right, f => JoinTransformers.innerJoin(f)))
    // pairs [left, right] at the left series' ticks, the right value interpolated where it has none
    spark.udf.register("TS_LEFT_JOIN", (left: AnyTimeSeries, right: AnyTimeSeries, interpolator: InterpolatorType[Any]) =>
      join(left, right, f => JoinTransformers.leftJoin(f, interpolator.get)))
    // Only array series qualify, and each value is replaced by its element at index, giving a
    // scalar series; an index past an array's length fails on the array access.
    spark.udf.register("TS_TAKE_INDEX", (ts: AnyTimeSeries, index: Int) => ts.anyType match {
      case TSType.DoubleArray => wrap(TSType.Double, ts.map(_.asInstanceOf[Array[Double]](index)).collect())
      case TSType.StringArray => wrap(TSType.String, ts.map(_.asInstanceOf[Array[String]](index)).collect())
      case _ => throw new TSException("TS_TAKE_INDEX requires a Double Array or String Array TimeSeries")
    })
    // windows [start, start + window) every step from the first tick
    spark.udf.register("TS_SEGMENT_BY_TIME", (ts: AnyTimeSeries, window: Long, step: Long) =>
      wrap(segmentType(ts.anyType), ts.segmentByTime(window, step).collect()))
    // per value passing the anchor, the segment [tick - leftDelta, tick + rightDelta]
    spark.udf.register("TS_SEGMENT_BY_ANCHOR", (ts: AnyTimeSeries, anchor: BooleanExpressionType[Any], leftDelta: Long, rightDelta: Long) =>
      wrap(segmentType(ts.anyType), ts.segmentByAnchor(v => anchor(v))(leftDelta, rightDelta).collect()))
    // a new segment starts at each value where the change point holds for (previous, value)
    spark.udf.register("TS_CHANGEPOINT", (ts: AnyTimeSeries, changePoint: ChangePointType[Any]) =>
      wrap(segmentType(ts.anyType), ts.segmentByChangePoint((previous: Any, value: Any) => changePoint(previous, value)).collect()))
    // Builds an anchor for TS_SEGMENT_BY_ANCHOR that compares each value itself, through the
    // identity expression, with the constant threshold; the ascription makes the UDF's result the
    // anchor type.
    spark.udf.register("TS_ANCHOR_GT", (threshold: Double) =>
      new GTDoubleBooleanBinaryExpressionType[Any](new DoubleIdentityExpressionType().asInstanceOf[DoubleExpressionType[Any]],
        new DoubleConstantExpressionType[Any](threshold)) : BooleanExpressionType[Any])
    // Lets an anchor test one element of array values, for example index 1 of [2.0, 9.0] tests
    // 9.0.
    spark.udf.register("TS_ANCHOR_INDEX", (anchor: BooleanExpressionType[Any], index: Int) => anchorAt(anchor, index))
    // Observations are grouped by tick and emitted in ascending tick order under the input's TRS.
    spark.udf.register("TS_COMBINE_DUPLICATE_TIMESTAMPS", (ts: AnyTimeSeries, combiner: CombinerType[Any]) => {
      val builder = Observations.newBuilder[Any]()
      ts.collect().asScala.groupBy(_.getTimeTick).toSeq.sortBy(_._1)
        .foreach { case (tick, obs) => builder.add(tick, if (obs.size == 1) obs.head.getValue else combiner.combiner(obs.map(_.getValue).toSeq)) }
      wrap(ts.anyType, builder.result(ts.getTRS))
    })
    // missing values (NaN or null) get the interpolator's value from the present ones around them
    spark.udf.register("TS_FILLNA", (ts: AnyTimeSeries, interpolator: InterpolatorType[Any]) => {
      // Interpolation draws only on the present values, so for 1, NaN, 3 the NaN tick gets the
      // interpolator's value between 1 and 3, and a missing value never feeds another.
      val all = ts.collect()
      val present = ts.filter(v => !missing(v)).collect()
      wrap(ts.anyType, all.asScala.foldLeft(Observations.newBuilder[Any]())((b, o) =>
        b.add(o.getTimeTick, if (missing(o.getValue)) GenericInterpolators.valueAt(present, o.getTimeTick, interpolator.get) else o.getValue))
        .result(all.getTRS))
    })
    // the five values as one array at each tick all five series share
    spark.udf.register("TS_VECTOR5", (ts1: AnyTimeSeries, ts2: AnyTimeSeries, ts3: AnyTimeSeries, ts4: AnyTimeSeries, ts5: AnyTimeSeries) => {
      val series = Seq(ts1, ts2, ts3, ts4, ts5)
      // All five inputs must be Double series, checked before any is collected.
      if (series.exists(_.anyType != TSType.Double)) throw new TSException("TS_VECTOR5 requires Double TimeSeries")
      // Each series becomes a tick-to-value map, so a later duplicate tick overwrites an earlier
      // one.
      val values = series.map(_.collect().asScala.map(o => o.getTimeTick -> o.getValue.asInstanceOf[Double]).toMap)
      val builder = Observations.newBuilder[Any]()
      // Ticks follow ts1's order, once each, and a tick absent from any other series is dropped:
      // if ts3 lacks tick 2 of ts1's 1, 2, 3, only 1 and 3 remain, each with its five values in
      // argument order.
      ts1.collect().asScala.map(_.getTimeTick).toSeq.distinct.filter(t => values.forall(_.contains(t)))
        .foreach(t => builder.add(t, values.map(_(t)).toArray))
      wrap(TSType.DoubleArray, builder.result(ts1.getTRS))
    })
    // Minutes to ticks at 60000 per minute, in Long so large counts do not overflow Int: 5 gives
    // 300000.
    spark.udf.register("TS_MINUTES", (minutes: Int) => minutes * 60000L)
  }

  /**
   * Removes, by temporary-function SQL, the thirteen names register adds.
   */
  def unregister(spark: SparkSession): Unit = {
    Array("TS_MAP", "TS_INNER_JOIN", "TS_LEFT_JOIN", "TS_TAKE_INDEX", "TS_SEGMENT_BY_TIME", "TS_SEGMENT_BY_ANCHOR",
      "TS_CHANGEPOINT", "TS_ANCHOR_GT", "TS_ANCHOR_INDEX", "TS_COMBINE_DUPLICATE_TIMESTAMPS", "TS_FILLNA", "TS_VECTOR5",
      "TS_MINUTES").foreach(f => spark.sql(s"drop temporary function $f"))
  }

  /** @return the series of the given element type holding the observations */
  def wrap(anyType: TSType.Value, observations: ObservationCollection[_]): AnyTimeSeries = {
    // The observations are cast to Any once; the match below only re-tags the same series with its
    // element type.
    val ts = new ScalaTimeSeries(TimeSeries.fromObservations(observations.asInstanceOf[ObservationCollection[Any]]))
    // Only these nine types are handled; any other value fails the match with a MatchError.
    anyType match {
      case TSType.Double => new DoubleAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Double]])
      case TSType.String => new StringAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[String]])
      case TSType.DoubleArray => new DoubleArrayAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Array[Double]]])
      case TSType.StringArray => new StringArrayAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Array[String]]])
      case TSType.SegmentDouble => new SegmentDoubleAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Segment[Double]]])
      case TSType.SegmentString => new SegmentStringAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Segment[String]]])
      case TSType.SegmentDoubleArray => new SegmentDoubleArrayAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Segment[Array[Double]]]])
      case TSType.SegmentStringArray => new SegmentStringArrayAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Segment[Array[String]]]])
      case TSType.Boolean => new BooleanAnyTimeSeries(ts.asInstanceOf[ScalaTimeSeries[Boolean]])
    }
  }

  /**
   * Any Number, integer or not, counts as Double; a value of any type not listed makes TS_MAP
   * fail.
   */
  private def typeOf(value: Any): TSType.Value = value match {
    case _: Number => TSType.Double
    case _: String => TSType.String
    case _: java.lang.Boolean => TSType.Boolean
    case _: Array[Double] => TSType.DoubleArray
    case _: Array[String] => TSType.StringArray
    case v => throw new TSException(s"TS_MAP cannot make a TimeSeries of ${v.getClass.getName}")
  }

  /**
   * Each plain type maps to its segment counterpart; Boolean and already segmented series are
   * refused.
   */
  private def segmentType(anyType: TSType.Value): TSType.Value = anyType match {
    case TSType.Double => TSType.SegmentDouble
    case TSType.String => TSType.SegmentString
    case TSType.DoubleArray => TSType.SegmentDoubleArray
    case TSType.StringArray => TSType.SegmentStringArray
    case _ => throw new TSException("segmenting requires a Double, String, Double Array or String Array TimeSeries")
  }

  /**
   * Null of any type, or a Double that is NaN, counts as missing; any other value, including a NaN
   * float, does not.
   */
  private def missing(value: Any): Boolean = value == null || (value match {
    case d: Double => d.isNaN
    case _ => false
  })

  /**
   * joinOf chooses inner or left join; both series must have the same element type, and the pair
   * function builds a two-element array per tick.
   */
  private def join(left: AnyTimeSeries, right: AnyTimeSeries,
                   joinOf: com.ibm.research.time_series.core.functions.BinaryMapFunction[Any, Any, Any] => com.ibm.research.time_series.core.transform.BinaryTransform[Any, Any, Any]): AnyTimeSeries =
    (left.anyType, right.anyType) match {
      // A null on either side becomes NaN in the Double array, so (1.5, null) gives [1.5, NaN].
      case (TSType.Double, TSType.Double) => wrap(TSType.DoubleArray, left.transform(right,
        joinOf(TSFunctionUtils.bMapFunction((l: Any, r: Any) => Array(l, r).map(v => if (v == null) Double.NaN else v.asInstanceOf[Double])))).collect())
      // String pairs keep null as null.
      case (TSType.String, TSType.String) => wrap(TSType.StringArray, left.transform(right,
        joinOf(TSFunctionUtils.bMapFunction((l: Any, r: Any) => Array(l, r).map(_.asInstanceOf[String])))).collect())
      case _ => throw new TSException("joins require 2 like TimeSeries (String or Double)")
    }

  private def anchorAt(anchor: BooleanExpressionType[Any], index: Int): BooleanExpressionType[Any] =
    new BooleanExpressionType[Any] {
      // A value that is not an array fails the cast, and an index outside the array fails the
      // access.
      override def apply(value: Any): Boolean = anchor(value.asInstanceOf[Array[_]](index))
    }
}
