/*
 * Exposes math, statistics, segmentation and distance operations on Scala time series as implicit
 * methods. Each method is a one-line wrapper: it builds a reducer, transformer or interpolator
 * from the scala_api factories and hands it to the series. Whole-series operations call reduce and
 * return one value. The same reducers applied to a series of Segment values go through transform
 * instead, giving a new time series with one result per segment. Two-series forms pass the other
 * series first to reduce or transform, so ScalaTimeSeries decides how the two inputs are paired.
 * No state is kept here, and every call builds a fresh operator from its arguments.
 */
package com.ibm.research.time_series.transforms.scala_api.utils

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.transforms.reducers.math.CDF
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import com.ibm.research.time_series.transforms.scala_api.transformers.MathTransformers
import com.ibm.research.time_series.transforms.scala_api.transformers.SegmentationTransformers
import com.ibm.research.time_series.transforms.scala_api.transformers.StatTransformers
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest
import com.ibm.watson.pm.anomaly.pointwise.BoundForecastingDetector
import com.ibm.watson.pm.models.IForecastingModel
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.transform.TransformType

/**
 * Members take the series in the first parameter list and the operator's settings in later lists,
 * so a call reads like histogram(ts)(0.0, 10.0, 20). Default arguments in those later lists are
 * forwarded unchanged, so their meaning is set by the factory that receives them.
 */
object MathLikeImplicits {
  // Reducers
  implicit def histogram(timeSeries: ScalaTimeSeries[Double])(min: Double,
                                                              max: Double,
                                                              numDivisions: Int,
                                                              normalize: Boolean = false): Array[Double] = {
    // Reduces the whole series to a single array built from the min, max and numDivisions
    // settings. The binning and the effect of normalize belong to MathReducers.histogram.
    timeSeries.reduce(MathReducers.histogram(min, max, numDivisions, normalize))
  }

  implicit def cdf(timeSeries: ScalaTimeSeries[Double])(min: Double, max: Double, numDivisions: Int): CDF = {
    // Uses the same range settings as histogram, but the reducer returns a CDF object instead of a
    // raw array.
    timeSeries.reduce(MathReducers.cdf(min, max, numDivisions))
  }

  implicit def histograms(timeSeries: ScalaTimeSeries[Segment[Double]])(min: Double,
                                                                        max: Double,
                                                                        numDivisions: Int,
                                                                        normalize: Boolean = false): ScalaTimeSeries[Array[Double]] = {
    // Uses the same reducer as histogram, but transform applies it to each Segment separately. A
    // series holding k segments therefore yields a series of k arrays, not one merged array.
    timeSeries.transform(MathReducers.histogram(min, max, numDivisions, normalize))
  }

  implicit def cdfs(timeSeries: ScalaTimeSeries[Segment[Double]])(min: Double,
                                                                  max: Double,
                                                                  numDivisions: Int,
                                                                  normalize: Boolean = false): ScalaTimeSeries[CDF] = {
    // Gives per-segment CDFs, with min, max and numDivisions handed to MathReducers.cdf exactly as
    // the single-series cdf does.
    timeSeries.transform(MathReducers.cdf(min, max, numDivisions))
  }

  // Interpolators
  implicit def resampleLinear(timeSeries: ScalaTimeSeries[Double])(period: Long)(implicit fillValue: Double = null.asInstanceOf[Double],
                                                                                 historySize: Int = 1,
                                                                                 futureSize: Int = 1): ScalaTimeSeries[Double] = {
    // Resampling builds a series on a grid spaced by period, and the linear interpolator fills
    // each new point. The last parameter list is implicit, so an implicit Double in scope replaces
    // fillValue. An implicit Int in scope fills both historySize and futureSize, because Scala
    // resolves them by type. Without either, the defaults apply, and null cast to the primitive
    // Double becomes 0.0.
    timeSeries.resample(period, Interpolators.linear(fillValue, historySize, futureSize))
  }

  implicit def resampleSpline(timeSeries: ScalaTimeSeries[Double])(period: Long)(implicit fillValue: Double = null.asInstanceOf[Double],
                                                                                 historySize: Int = 3,
                                                                                 futureSize: Int = 3): ScalaTimeSeries[Double] = {
    // Works like resampleLinear, with the same implicit-resolution rules. Here historySize and
    // futureSize default to 3 rather than 1.
    timeSeries.resample(period, Interpolators.spline(fillValue, historySize, futureSize))
  }

  // Transformers
  implicit def differences(timeSeries: ScalaTimeSeries[Double]): ScalaTimeSeries[Double] = {
    // The result is a new series produced element by element by the difference transformer. The
    // reducer family is not involved.
    timeSeries.transform(MathTransformers.difference())
  }

  implicit def zscores(timeSeries: ScalaTimeSeries[Double]): ScalaTimeSeries[Double] = {
    // Z-scoring is done entirely inside MathTransformers.zscore, with no parameters to pass in.
    timeSeries.transform(MathTransformers.zscore())
  }

  implicit def detectPeaks(timeSeries: ScalaTimeSeries[Double])(peaks: Peaks): ScalaTimeSeries[Double] = {
    // All peak-detection settings travel inside the Peaks object. The result stays a Double
    // series.
    timeSeries.transform(MathTransformers.detectPeaks(peaks))
  }

  implicit def detectAnomalies(timeSeries: ScalaTimeSeries[Double])(forecastingModel: IForecastingModel,
                                                                    boundForecastingDetector: BoundForecastingDetector,
                                                                    updateModel: Boolean = false): ScalaTimeSeries[Double] = {
    // The model and detector are passed by reference to the transformer. With updateModel left at
    // false, the flag is forwarded as false.
    timeSeries.transform(MathTransformers.detectAnomalies(forecastingModel, boundForecastingDetector, updateModel))
  }

  implicit def average(timeSeries: ScalaTimeSeries[Double]): Double = {
    // average and sum return a plain Double, while min and max below return Option. This lets
    // those two reducers report no value instead of a number.
    timeSeries.reduce(MathReducers.average)
  }

  implicit def sum(timeSeries: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(MathReducers.sum)
  }

  implicit def min(timeSeries: ScalaTimeSeries[Double]): Option[Double] = {
    // What comes back for a series with no observations is decided by MathReducers.min.
    timeSeries.reduce(MathReducers.min)
  }

  implicit def max(timeSeries: ScalaTimeSeries[Double]): Option[Double] = {
    timeSeries.reduce(MathReducers.max)
  }

  implicit def sbdWithShift(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): (Seq[Double], Double) = {
    // Both series go to one distance reducer, which returns a pair: a sequence of Doubles and a
    // Double score. The sbd method below returns only a Double.
    timeSeries.reduce(other, DistanceReducers.sbdWithShift)
  }

  implicit def sbd(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Double = {
    // This is the score-only form of the same shape-based distance family as sbdWithShift.
    timeSeries.reduce(other, DistanceReducers.sbd)
  }

  implicit def awgn(timeSeries: ScalaTimeSeries[Double])(mean: Double = Double.NaN,
                                                         sd: Double = Double.NaN): ScalaTimeSeries[Double] = {
    // mean and sd default to Double.NaN and are forwarded as NaN. The transformer alone decides
    // how NaN is treated.
    timeSeries.transform(MathTransformers.awgn(mean, sd))
  }

  implicit def mwgn(timeSeries: ScalaTimeSeries[Double])(sd: Double = Double.NaN): ScalaTimeSeries[Double] = {
    // mwgn takes only an sd, again defaulting to NaN, and forwards it unchanged.
    timeSeries.transform(MathTransformers.mwgn(sd))
  }

  implicit def fft(timeSeries: ScalaTimeSeries[Double])(transformType: TransformType): Array[Complex] = {
    // Real-valued input goes to MathReducers.fft. The transformType from commons-math selects a
    // forward or inverse transform, and the result is an array of Complex.
    timeSeries.reduce(MathReducers.fft(transformType))
  }

  implicit def complexFFT(timeSeries: ScalaTimeSeries[Complex])(transformType: TransformType): Array[Complex] = {
    // The complex-input counterpart of fft: the series already holds Complex values, so
    // MathReducers.complexFFT is used instead.
    timeSeries.reduce(MathReducers.complexFFT(transformType))
  }

  implicit def correlation(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Double = {
    // Pairs the two series through reduce and returns a single coefficient.
    timeSeries.reduce(other, MathReducers.correlation)
  }

  implicit def crossCorrelation(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Segment[Double] = {
    // Cross-correlation and auto-correlation return a Segment of Doubles rather than an array. The
    // result therefore keeps observation structure.
    timeSeries.reduce(other, MathReducers.crossCorrelation)
  }

  implicit def autoCorrelation(timeSeries: ScalaTimeSeries[Double]): Segment[Double] = {
    timeSeries.reduce(MathReducers.autoCorrelation)
  }

  implicit def convolve(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double]): Array[Double] = {
    // The convolution of the two series is returned as a plain array, with no timestamps.
    timeSeries.reduce(other, MathReducers.convolve)
  }

  implicit def testAugmentedDickeyFuller(timeSeries: ScalaTimeSeries[Double])(window: Int,
                                                                              step: Int,
                                                                              lag: Int,
                                                                              pValue: Double): ScalaTimeSeries[AugmentedDickeyFullerTest] = {
    // Runs a windowed test that emits one AugmentedDickeyFullerTest per window. window and step
    // are Int here but Long in the Granger and Ljung-Box wrappers, and each is forwarded with its
    // declared type.
    timeSeries.transform(StatTransformers.augmentedDickeyFuller(window, step, lag, pValue))
  }

  implicit def testGrangerCausality(timeSeries: ScalaTimeSeries[Double], other: ScalaTimeSeries[Double])(window: Long,
                                                                                                         step: Long,
                                                                                                         lag: Int): ScalaTimeSeries[GrangerTestResult] = {
    // Granger causality needs both series, so it uses the two-series transform. It yields one
    // GrangerTestResult per window.
    timeSeries.transform(other, StatTransformers.grangerCausality(window, step, lag))
  }

  implicit def testLjungBox(timeSeries: ScalaTimeSeries[Double])(window: Long, step: Long, numLags: Int, period: Long): ScalaTimeSeries[LjungBoxTest] = {
    // Ljung-Box takes numLags as well as a Long period, and both are passed straight to
    // StatTransformers.ljungBox.
    timeSeries.transform(StatTransformers.ljungBox(window, step, numLags, period))
  }

  implicit def segmentByRegression(timeSeries: ScalaTimeSeries[Double])(maxError: Double,
                                                                        skip: Int,
                                                                        useRelativeError: Boolean = false): ScalaTimeSeries[Segment[Double]] = {
    // Each segmenter turns a Double series into a series of Segment values. The segment boundaries
    // are chosen by the SegmentationTransformers factory from maxError, skip and useRelativeError.
    timeSeries.transform(SegmentationTransformers.regression(maxError, skip, useRelativeError))
  }

  implicit def segmentByStatisticalChangePoint(timeSeries: ScalaTimeSeries[Double])(minSegmentSize: Int = 2,
                                                                                    threshold: Double = 2.0): ScalaTimeSeries[Segment[Double]] = {
    // minSegmentSize defaults to 2 and threshold to 2.0 when omitted.
    timeSeries.transform(SegmentationTransformers.statisticalChangePoint(minSegmentSize, threshold))
  }

  implicit def segmentByCusum(timeSeries: ScalaTimeSeries[Double])(threshold: Double): ScalaTimeSeries[Segment[Double]] = {
    timeSeries.transform(SegmentationTransformers.cusum(threshold))
  }

  // Segment Reducers
  implicit def sbdWithShifts(timeSeries: ScalaTimeSeries[Segment[Double]],
                             other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[(Seq[Double], Double)] = {
    // The segment versions of the sbd wrappers reuse the same DistanceReducers through transform.
    // Segments from the two series are paired by ScalaTimeSeries, giving one result per pair.
    timeSeries.transform(other, DistanceReducers.sbdWithShift)
  }

  implicit def sbds(timeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    timeSeries.transform(other, DistanceReducers.sbd)
  }

  implicit def sums(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    // This reuses MathReducers.sum, the same reducer as the whole-series sum, but produces one
    // Double per segment.
    segmentTimeSeries.transform(MathReducers.sum)
  }

  implicit def averages(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.average)
  }

  implicit def correlations(segmentTimeSeries: ScalaTimeSeries[Segment[Double]], other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    // Segment pairs from the two inputs each produce one correlation value in the output series.
    segmentTimeSeries.transform(other, MathReducers.correlation)
  }

  implicit def crossCorrelations(segmentTimeSeries: ScalaTimeSeries[Segment[Double]],
                                 other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Segment[Double]] = {
    segmentTimeSeries.transform(other, MathReducers.crossCorrelation)
  }

  implicit def autoCorrelations(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Segment[Double]] = {
    segmentTimeSeries.transform(MathReducers.autoCorrelation)
  }

  implicit def convolves(segmentTimeSeries: ScalaTimeSeries[Segment[Double]],
                         other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Array[Double]] = {
    segmentTimeSeries.transform(other, MathReducers.convolve)
  }

  implicit def ffts(segmentTimeSeries: ScalaTimeSeries[Segment[Double]])(transformType: TransformType): ScalaTimeSeries[Array[Complex]] = {
    // Each segment gets its own FFT array, all computed with the same transformType.
    segmentTimeSeries.transform(MathReducers.fft(transformType))
  }

  implicit def complexFFTs(segmentTimeSeries: ScalaTimeSeries[Segment[Complex]])(transformType: TransformType): ScalaTimeSeries[Array[Complex]] = {
    segmentTimeSeries.transform(MathReducers.complexFFT(transformType))
  }

  implicit def nonConstraintDTWs[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T],
    Observation[T]) => Double): ScalaTimeSeries[Double] = {
    // Dynamic time warping is applied to each segment pair. distanceOp receives whole
    // Observations, so it can use timestamps as well as values.
    segmentTimeSeries.transform(other, DistanceReducers.nonConstraintDtw(distanceOp))
  }

  implicit def manhattanDistances[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (T,
    T) => Double): ScalaTimeSeries[Double] = {
    // Unlike the DTW forms, distanceOp here receives bare values of type T and is passed to
    // nonTimewarpedDtw.
    segmentTimeSeries.transform(other, DistanceReducers.nonTimewarpedDtw(distanceOp))
  }

  implicit def itakuraParallelogramDTWs[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T],
    Observation[T]) => Double, constraint: Int, centerOffsetPercentage: Double): ScalaTimeSeries[Double] = {
    // constraint and centerOffsetPercentage are passed unchanged to the Itakura parallelogram
    // reducer for every segment pair.
    segmentTimeSeries.transform(other, DistanceReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage))
  }

  implicit def sakoeChibaDTWs[T](segmentTimeSeries: ScalaTimeSeries[Segment[T]], other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T],
    Observation[T]) => Double, constraint: Int): ScalaTimeSeries[Double] = {
    // Sakoe-Chiba takes a single Int constraint alongside the observation distance.
    segmentTimeSeries.transform(other, DistanceReducers.sakoeChibaDtw(distanceOp, constraint))
  }

  // Segmenters
  implicit def segmentBySleepTime[T](scalaTimeSeries: ScalaTimeSeries[T])(threshold: Long): ScalaTimeSeries[Segment[T]] = {
    // These segmenters accept any element type T. Segments are split by staticThreshold, which is
    // given a Long threshold.
    scalaTimeSeries.transform(SegmentationTransformers.staticThreshold(threshold))
  }

  /**
   * The burst segmenter combines alpha and factor with a Long staticThreshold in dynamicThreshold.
   */
  implicit def segmentByBursts[T](scalaTimeSeries: ScalaTimeSeries[T])(alpha: Double, factor: Double, staticThreshold: Long): ScalaTimeSeries[Segment[T]] = {
    scalaTimeSeries.transform(SegmentationTransformers.dynamicThreshold(alpha, factor, staticThreshold))
  }

  // Distances
  implicit def nonConstraintDTW[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (Observation[T],
    Observation[T]) => Double): Double = {
    // The whole-series distances reduce the two series to one Double, using the same reducers as
    // the per-segment forms above.
    scalaTimeSeries.reduce(other, DistanceReducers.nonConstraintDtw(distanceOp))
  }

  implicit def manhattanDistance[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (T,
    T) => Double): Double = {
    // The value-only distanceOp again goes to nonTimewarpedDtw, mirroring manhattanDistances.
    scalaTimeSeries.reduce(other, DistanceReducers.nonTimewarpedDtw(distanceOp))
  }

  implicit def itakuraParallelogramDtw[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (Observation[T],
    Observation[T]) => Double, constraint: Int, centerOffsetPercentage: Double): Double = {
    // The parallelogram settings are forwarded exactly as in itakuraParallelogramDTWs.
    scalaTimeSeries.reduce(other, DistanceReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage))
  }

  implicit def sakoeChibaDtw[T](scalaTimeSeries: ScalaTimeSeries[T], other: ScalaTimeSeries[T])(distanceOp: (Observation[T],
    Observation[T]) => Double, constraint: Int): Double = {
    // This is the whole-series Sakoe-Chiba distance, with the constraint forwarded as given.
    scalaTimeSeries.reduce(other, DistanceReducers.sakoeChibaDtw(distanceOp, constraint))
  }
}
