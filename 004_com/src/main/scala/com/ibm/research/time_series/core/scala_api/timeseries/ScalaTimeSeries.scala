package com.ibm.research.time_series.core.scala_api.timeseries

import com.ibm.research.time_series.core.constants.{Padding, ResultingTimeStamp}
import com.ibm.research.time_series.core.core_transforms.general.Stats
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.core_transforms.segmentation.GenericSegmentationTransformers
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.timeseries.TimeSeries
import com.ibm.research.time_series.core.transform.{BinaryReducer, BinaryTransform, UnaryReducer, UnaryTransform}
import com.ibm.research.time_series.core.utils.{ObservationCollection, Prediction, Segment, TRS}

import scala.collection.JavaConverters._

/**
 * Scala view of a time series: every operation hands on to the Java series, taking Scala functions.
 *
 * @param ts the Java series
 */
class ScalaTimeSeries[T](val ts: TimeSeries[T]) extends Serializable {

  def collect(): ObservationCollection[T] = ts.collect()

  /** @param inclusive widen the range to the nearest observations outside it */
  def collect(inclusive: Boolean): ObservationCollection[T] = ts.getValues(Long.MinValue, Long.MaxValue, inclusive)

  def getValues(start: Long, end: Long): ObservationCollection[T] = ts.getValues(start, end)

  def getValues(start: Long, end: Long, inclusive: Boolean): ObservationCollection[T] = ts.getValues(start, end, inclusive)

  def count(): Long = ts.count()

  def print(): Unit = ts.print()

  def getTRS: TRS = ts.getTRS

  def withTRS(trs: TRS): ScalaTimeSeries[T] = new ScalaTimeSeries(ts.withTRS(trs))

  def map[R](f: T => R): ScalaTimeSeries[R] = new ScalaTimeSeries(ts.map(TSFunctionUtils.uMapFunction(f)))

  def mapObservation[R](f: Observation[T] => Observation[R]): ScalaTimeSeries[R] =
    new ScalaTimeSeries(ts.mapObservation(TSFunctionUtils.uMapFunction(f)))

  def filter(f: T => Boolean): ScalaTimeSeries[T] = new ScalaTimeSeries(ts.filter(TSFunctionUtils.filterFunction(f)))

  /** @return each value replaced by the values f gives for it, all at its tick */
  def flatMap[R](f: T => TraversableOnce[R]): ScalaTimeSeries[R] =
    new ScalaTimeSeries(ts.flatMap(TSFunctionUtils.uMapFunction((x: T) => f(x).toList.asJava)))

  def transform[R](transform: UnaryTransform[T, R]): ScalaTimeSeries[R] = new ScalaTimeSeries(ts.transform(transform))

  def transform[T2, R](other: ScalaTimeSeries[T2], transform: BinaryTransform[T, T2, R]): ScalaTimeSeries[R] =
    new ScalaTimeSeries(ts.transform(other.ts, transform))

  def reduce[R](reducer: UnaryReducer[T, R]): R = ts.reduce(reducer)

  def reduce[T2, R](other: ScalaTimeSeries[T2], reducer: BinaryReducer[T, T2, R]): R = ts.reduce(other.ts, reducer)

  /** @return windows of `window` observations every `step`; enforceSize false also keeps the short tail */
  def segment(window: Long, step: Long = 1, enforceSize: Boolean = true): ScalaTimeSeries[Segment[T]] =
    transform(GenericSegmentationTransformers.segment[T](window, step, enforceSize))

  def segmentByTime(window: Long, step: Long, padding: Padding = Padding.RIGHT,
                    timestampLocation: ResultingTimeStamp = ResultingTimeStamp.START_OF_WINDOW): ScalaTimeSeries[Segment[T]] =
    transform(GenericSegmentationTransformers.segmentByTime[T](window, step, padding, timestampLocation))

  /** @return per observation passing f, the segment [tick - leftDelta, tick + rightDelta] */
  def segmentByAnchor(f: T => Boolean)(leftDelta: Long, rightDelta: Long): ScalaTimeSeries[Segment[T]] =
    transform(GenericSegmentationTransformers.segmentByAnchor[T](TSFunctionUtils.filterFunction(f), leftDelta, rightDelta))

  def segmentByChangePoint(): ScalaTimeSeries[Segment[T]] = new ScalaTimeSeries(ts.segmentByChangePoint())

  /** @return runs cut before each value where f(previous, value) */
  def segmentByChangePoint(f: (T, T) => Boolean): ScalaTimeSeries[Segment[T]] =
    transform(GenericSegmentationTransformers.segmentByChangePoint[T](
      TSFunctionUtils.bMapFunction((a: T, b: T) => java.lang.Boolean.valueOf(f(a, b)))))

  /** @return runs of consecutive observations with equal f */
  def segmentBy[K](f: Observation[T] => K): ScalaTimeSeries[Segment[T]] =
    transform(GenericSegmentationTransformers.segmentBy[T, K](TSFunctionUtils.uMapFunction(f)))

  def resample(period: Long, f: (ObservationCollection[T], ObservationCollection[T], Long) => T): ScalaTimeSeries[T] =
    new ScalaTimeSeries(ts.resample(period, TSFunctionUtils.interpolateFunction(Some(f))))

  def describe(): Stats[T] = ts.describe()

  /** @return n forecasts after the last tick from the model, retrained on the whole series */
  def forecast(numPredictions: Int, model: ObservationForecastingModel[T], confidence: Double): ObservationCollection[Prediction[T]] = {
    model.resetModel()
    model.trainModel(collect())
    model.predict(numPredictions, confidence)
  }

  private def interpolator[V](f: Option[(ObservationCollection[V], ObservationCollection[V], Long) => V]) =
    f.map(g => TSFunctionUtils.interpolateFunction(Some(g))).orNull

  private def split[A, B](joined: TimeSeries[(A, B)]): (ScalaTimeSeries[A], ScalaTimeSeries[B]) =
    (new ScalaTimeSeries(joined).map(_._1), new ScalaTimeSeries(joined).map(_._2))

  /** @return both series at this series' ticks; the other's values exact, interpolated or None */
  def leftAlign[T2](other: ScalaTimeSeries[T2], f: Option[(ObservationCollection[T2], ObservationCollection[T2], Long) => T2]): (ScalaTimeSeries[T], ScalaTimeSeries[Option[T2]]) =
    split(ts.transform(other.ts, JoinTransformers.leftJoin[T, T2, (T, Option[T2])](
      TSFunctionUtils.bMapFunction((l: T, r: T2) => (l, Option(r))), interpolator(f))))

  /** @return both series at the other series' ticks; this one's values exact, interpolated or None */
  def rightAlign[T2](other: ScalaTimeSeries[T2], f: Option[(ObservationCollection[T], ObservationCollection[T], Long) => T]): (ScalaTimeSeries[Option[T]], ScalaTimeSeries[T2]) =
    split(ts.transform(other.ts, JoinTransformers.rightJoin[T, T2, (Option[T], T2)](
      TSFunctionUtils.bMapFunction((l: T, r: T2) => (Option(l), r)), interpolator(f))))

  /** @return both series at the ticks of either */
  def fullAlign[T2](other: ScalaTimeSeries[T2], f: Option[(ObservationCollection[T], ObservationCollection[T], Long) => T],
                    f2: Option[(ObservationCollection[T2], ObservationCollection[T2], Long) => T2]): (ScalaTimeSeries[Option[T]], ScalaTimeSeries[Option[T2]]) =
    split(ts.transform(other.ts, JoinTransformers.fullJoin[T, T2, (Option[T], Option[T2])](
      TSFunctionUtils.bMapFunction((l: T, r: T2) => (Option(l), Option(r))), interpolator(f), interpolator(f2))))

  /** @return both series at the ticks they share */
  def innerAlign[T2](other: ScalaTimeSeries[T2]): (ScalaTimeSeries[T], ScalaTimeSeries[T2]) =
    split(ts.transform(other.ts, JoinTransformers.innerJoin[T, T2, (T, T2)](TSFunctionUtils.bMapFunction((l: T, r: T2) => (l, r)))))

  override def toString: String = ts.toString
}

object ScalaTimeSeries {

  /** Operations on a series of segments, applied to each segment's values. */
  implicit class SegmentScalaTimeSeries[V](val segments: ScalaTimeSeries[Segment[V]]) extends Serializable {

    def transformSegments[V2](transform: UnaryTransform[V, V2]): ScalaTimeSeries[Segment[V2]] =
      segments.map(s => Segment.fromSeries(s.start, s.end, s.observations.toTimeSeriesStream(s.getTRS).transform(transform).collect()))

    def mapSegments[V2](f: V => V2): ScalaTimeSeries[Segment[V2]] =
      segments.map(s => Segment.fromSeries(s.start, s.end, s.observations.toTimeSeriesStream(s.getTRS).map(TSFunctionUtils.uMapFunction(f)).collect()))

    def reduceSegments[V2](f: Iterable[V] => V2): ScalaTimeSeries[V2] =
      segments.map(s => f(s.observations.asScala.map(_.getValue)))
  }
}
