/*
 * Exposes the library's interpolators, transformers and reducers as one-call helpers on
 * ScalaTimeSeries. Each method hands its series to interpolate, transform or reduce, together with
 * one factory result from Interpolators, MathTransformers, StatTransformers,
 * SegmentationTransformers, MathReducers or SimilarityReducers. Pairwise methods also pass a
 * second series. Methods on ScalaTimeSeries[Double] or ScalaTimeSeries[T] reduce the whole series
 * to a single value. Their plural-named counterparts on ScalaTimeSeries[Segment[...]] apply the
 * same reducer through transform, giving one result per segment, so the segmenting methods here
 * produce the input those plural methods expect.
 */
package com.ibm.research.time_series.transforms.scala_api.utils

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.transforms.scala_api.transformers.{MathTransformers, SegmentationTransformers, StatTransformers}
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.{MathReducers, SimilarityReducers}
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks
import com.ibm.watson.pm.anomaly.pointwise.BoundedAnomalyDetector
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.transform.{DftNormalization, TransformType}
import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest

object MathLikeImplicits {
  /**
   * Passes history and future sizes of 1 to interpolate, the two values the spline variant lets
   * callers choose. Period is forwarded unchanged.
   */
  implicit def interpolateLinear(timeSeries: ScalaTimeSeries[Double])(period: Long): ScalaTimeSeries[Double] = {
    timeSeries.interpolate(period, 1, 1, Some(Interpolators.linear))
  }

  /**
   * Defaults of 3 and 3 apply when only period is given, so interpolateSpline(ts)(60L) calls
   * interpolate(60L, 3, 3, Some(Interpolators.spline)).
   */
  implicit def interpolateSpline(timeSeries: ScalaTimeSeries[Double])(period: Long, historySize: Int = 3, futureSize: Int = 3): ScalaTimeSeries[Double] = {
    timeSeries.interpolate(period, historySize, futureSize, Some(Interpolators.spline))
  }

  /**
   * Takes no configuration and uses MathTransformers.difference as it stands.
   */
  implicit def differences(timeSeries: ScalaTimeSeries[Double]): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.difference)
  }

  /**
   * Calls zscore() with an empty argument list, so each call builds a new transformer from the
   * factory.
   */
  implicit def zscores(timeSeries: ScalaTimeSeries[Double]): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.zscore())
  }

  /**
   * The caller configures the Peaks instance, and it is passed to the transformer unchanged.
   */
  implicit def detectPeaks(timeSeries: ScalaTimeSeries[Double])(peaks: Peaks): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.detectPeaks(peaks))
  }

  /**
   * The caller builds the detector, and this method only wraps it in
   * MathTransformers.detectAnomalies.
   */
  implicit def detectAnomalies(timeSeries: ScalaTimeSeries[Double])(boundedAnomalyDetector: BoundedAnomalyDetector): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.detectAnomalies(boundedAnomalyDetector))
  }

  /**
   * Reduces the entire series to one Double.
   */
  implicit def average(timeSeries: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(MathReducers.average)
  }

  /**
   * Same shape as average but with MathReducers.sum.
   */
  implicit def sum(timeSeries: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(MathReducers.sum)
  }

  /**
   * The result is an Option, unlike average and sum, so a caller must handle the case where the
   * reducer yields no value.
   */
  implicit def min(timeSeries: ScalaTimeSeries[Double]): Option[Double] = {
    timeSeries.reduce(MathReducers.min)
  }

  implicit def max(timeSeries: ScalaTimeSeries[Double]): Option[Double] = {
    timeSeries.reduce(MathReducers.max)
  }

  /**
   * The receiver series is the reduce target and other is its second argument, kept in that order.
   * The result pairs a sequence with a Double as SimilarityReducers.sbdWithShift produces them.
   */
  implicit def sbdWithShift(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): (Seq[Double], Double) = {
    timeSeries.reduce(other, SimilarityReducers.sbdWithShift)
  }

  /**
   * Uses the same two-series reduce as sbdWithShift but returns only a Double.
   */
  implicit def sbd(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(other, SimilarityReducers.sbd)
  }

  /**
   * Both options come from Commons Math: DftNormalization selects STANDARD or UNITARY scaling, and
   * TransformType selects FORWARD or INVERSE.
   */
  implicit def fft(timeSeries: ScalaTimeSeries[Double])(dftNormalization: DftNormalization, transformType: TransformType): Array[Complex] = {
    timeSeries.reduce(MathReducers.fft(dftNormalization, transformType))
  }

  implicit def correlation(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(other, MathReducers.correlation)
  }

  /**
   * Returns a Segment rather than a single number, so one lag-indexed result comes back for the
   * pair.
   */
  implicit def crossCorrelation(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Segment[Double] = {
    timeSeries.reduce(other, MathReducers.crossCorrelation)
  }

  /**
   * Single-series form of crossCorrelation, also returning a Segment.
   */
  implicit def autoCorrelation(timeSeries: ScalaTimeSeries[Double]): Segment[Double] = {
    timeSeries.reduce(MathReducers.autoCorrelation)
  }

  implicit def convolve(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Array[Double] = {
    timeSeries.reduce(other, MathReducers.convolve)
  }

  /**
   * Window and step are Int here, while testGrangerCausality and testLjungBox take Long for the
   * same names.
   */
  implicit def testAugmentedDickeyFuller(timeSeries: ScalaTimeSeries[Double])(window: Int, step: Int, lag: Int, pValue: Double): ScalaTimeSeries[AugmentedDickeyFullerTest] = {
    timeSeries.transform(StatTransformers.augmentedDickeyFuller(window, step, lag, pValue))
  }

  /**
   * The result is a series of GrangerTestResult built from both inputs via the two-series
   * transform.
   */
  implicit def testGrangerCausality(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double])(window: Long, step: Long, lag: Int): ScalaTimeSeries[GrangerTestResult] = {
    timeSeries.transform(other, StatTransformers.grangerCausality(window, step, lag))
  }

  /**
   * Window, step, numLags and period are forwarded unchanged to StatTransformers.ljungBox.
   */
  implicit def testLjungBox(timeSeries: ScalaTimeSeries[Double])(window: Long, step: Long, numLags: Int, period: Long): ScalaTimeSeries[LjungBoxTest] = {
    timeSeries.transform(StatTransformers.ljungBox(window, step, numLags, period))
  }

  /**
   * Produces the ScalaTimeSeries[Segment[Double]] shape that the per-segment methods below
   * consume.
   */
  implicit def segmentByRegression(timeSeries: ScalaTimeSeries[Double])(maxError: Double, skip: Int): ScalaTimeSeries[Segment[Double]] = {
    timeSeries.transform(SegmentationTransformers.regression(maxError, skip))
  }

  /**
   * Reuses SimilarityReducers.sbdWithShift from the whole-series version, but through transform,
   * so each segment pair yields its own tuple.
   */
  implicit def sbdWithShifts(timeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[(Seq[Double], Double)] = {
    timeSeries.transform(other, SimilarityReducers.sbdWithShift)
  }

  implicit def sbds(timeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    timeSeries.transform(other, SimilarityReducers.sbd)
  }

  /**
   * The same MathReducers.sum as sum, applied per segment, giving one total per segment instead of
   * one for the series.
   */
  implicit def sums(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.sum)
  }

  implicit def averages(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.average)
  }

  /**
   * Per-segment form of correlation, yielding one Double for each segment pair.
   */
  implicit def correlations(segmentTimeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, MathReducers.correlation)
  }

  implicit def crossCorrelations(segmentTimeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Segment[Double]] = {
    segmentTimeSeries.transform(other, MathReducers.crossCorrelation)
  }

  implicit def autoCorrelations(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Segment[Double]] = {
    segmentTimeSeries.transform(MathReducers.autoCorrelation)
  }

  /**
   * Each segment pair yields its own Array[Double].
   */
  implicit def convolves(segmentTimeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Array[Double]] = {
    segmentTimeSeries.transform(other, MathReducers.convolve)
  }

  /**
   * The same normalization and transform-type arguments as fft, applied to each segment
   * separately.
   */
  implicit def ffts(segmentTimeSeries: ScalaTimeSeries[Segment[Double]])(dftNormalization: DftNormalization, transformType: TransformType): ScalaTimeSeries[Array[Complex]] = {
    segmentTimeSeries.transform(MathReducers.fft(dftNormalization, transformType))
  }

  /**
   * Generic over T. distanceOp receives whole Observation pairs, unlike manhattanDistances, whose
   * distanceOp receives raw T values.
   */
  implicit def nonConstraintDTWs[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T], Observation[T]) => Double): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, SimilarityReducers.nonConstraintDtw(distanceOp))
  }

  /**
   * Despite the name, this is backed by SimilarityReducers.nonTimewarpedDtw.
   */
  implicit def manhattanDistances[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (T, T) => Double): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, SimilarityReducers.nonTimewarpedDtw(distanceOp))
  }

  /**
   * Constraint and centerOffsetPercentage are forwarded unchanged to
   * SimilarityReducers.itakuraParallelogramDtw.
   */
  implicit def itakuraParallelogramDTWs[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int, centerOffsetPercentage: Double): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, SimilarityReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage))
  }

  implicit def sakoeChibaDTWs[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, SimilarityReducers.sakoeChibaDtw(distanceOp, constraint))
  }

  /**
   * Builds segments with SegmentationTransformers.staticThreshold, with T given explicitly, from a
   * single Long threshold.
   */
  implicit def segmentBySleepTime[T](scalaTimeSeries: ScalaTimeSeries[T])(threshold: Long): ScalaTimeSeries[Segment[T]] = {
    scalaTimeSeries.transform(SegmentationTransformers.staticThreshold[T](threshold))
  }

  /**
   * Uses dynamicThreshold; alpha, factor and staticThreshold are forwarded in that order.
   */
  implicit def segmentByBursts[T](scalaTimeSeries: ScalaTimeSeries[T])(alpha: Double, factor: Double, staticThreshold: Long): ScalaTimeSeries[Segment[T]] = {
    scalaTimeSeries.transform(SegmentationTransformers.dynamicThreshold[T](alpha, factor, staticThreshold))
  }

  /**
   * Whole-series counterpart of nonConstraintDTWs that reduces both series to one Double.
   */
  implicit def nonConstraintDTW[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (Observation[T], Observation[T]) => Double): Double = {
    scalaTimeSeries.reduce(other, SimilarityReducers.nonConstraintDtw(distanceOp))
  }

  /**
   * Uses nonTimewarpedDtw over raw T values, matching manhattanDistances.
   */
  implicit def manhattanDistance[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (T, T) => Double): Double = {
    scalaTimeSeries.reduce(other, SimilarityReducers.nonTimewarpedDtw(distanceOp))
  }

  implicit def itakuraParallelogramDtw[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int, centerOffsetPercentage: Double): Double = {
    scalaTimeSeries.reduce(other, SimilarityReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage))
  }

  /**
   * Whole-series counterpart of sakoeChibaDTWs, with constraint forwarded unchanged.
   */
  implicit def sakoeChibaDtw[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int): Double = {
    scalaTimeSeries.reduce(other, SimilarityReducers.sakoeChibaDtw(distanceOp, constraint))
  }
}
