/*
 * Adds extension-style methods to ScalaTimeSeries through four implicit conversions. Each
 * conversion wraps a series in a class chosen by element type: any element, segments of any
 * element, Double, or segments of Double. Every method only builds a transformer or reducer from
 * the scala_api factories and hands it to the wrapped series' transform or reduce, so the actual
 * work happens there. reduce turns one series, or a pair of series, into a single value, while
 * transform returns a new series. The segment classes reuse the same reducers through transform,
 * so their results come back as series rather than single values.
 */
package com.ibm.research.time_series.transforms.scala_api.utils

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries
import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.core.transform.UnaryReducer
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.transforms.reducers.math.NumericStats
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.{MathReducers, SimilarityReducers}
import com.ibm.research.time_series.transforms.scala_api.transformers.{MathTransformers, SegmentationTransformers, StatTransformers}
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest
import com.ibm.watson.pm.anomaly.pointwise.BoundedAnomalyDetector
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.transform.{DftNormalization, TransformType}

/**
* Object that provides implict functions which enhance [[ScalaTimeSeries]] objects to add any of the
* functions available in this package.
*/
object Implicits {

  /**
   * Chosen for series of Double; a fresh wrapper holding only the series reference is built each
   * time the conversion is applied.
   */
  implicit def toDoubleTimeSeriesFunctions(timeSeries: ScalaTimeSeries[Double]): DoubleTimeSeriesFunctions = {
    new DoubleTimeSeriesFunctions(timeSeries)
  }

  implicit def toDoubleSegmentTimeSeriesFunctions(timeSeries: ScalaTimeSeries[Segment[Double]]): DoubleSegmentTimeSeriesFunctions = {
    new DoubleSegmentTimeSeriesFunctions(timeSeries)
  }

  /**
   * Matches a series of any element type, including Double and Segment series, so those series get
   * the generic methods as well as their type-specific ones; method names are distinct across the
   * four wrapper classes, so each call finds exactly one provider.
   */
  implicit def toGenericTimeSeriesFunctions[T](timeSeries: ScalaTimeSeries[T]): GenericTimeSeriesFunctions[T] = {
    new GenericTimeSeriesFunctions(timeSeries)
  }

  implicit def toGenericSegmentTimeSeriesFunctions[T](timeSeries: ScalaTimeSeries[Segment[T]]): GenericSegmentTimeSeriesFunctions[T] = {
    new GenericSegmentTimeSeriesFunctions(timeSeries)
  }
}

/**
 * Segmentation and DTW-style distances usable for any element type, because the caller supplies
 * the distance function.
 */
class GenericTimeSeriesFunctions[T](timeSeries: ScalaTimeSeries[T]) {

  def segmentBySleepTime(threshold: Long): ScalaTimeSeries[Segment[T]] = {
    timeSeries.transform(SegmentationTransformers.staticThreshold(threshold))
  }

  def segmentByBursts(alpha: Double, factor: Double, staticThreshold: Long): ScalaTimeSeries[Segment[T]] = {
    timeSeries.transform(SegmentationTransformers.dynamicThreshold(alpha, factor, staticThreshold))
  }

  /**
   * Reduces this series against other into one Double; distanceOp receives whole observations, so
   * it can weigh timestamps as well as values.
   */
  def nonConstraintDTW(other: ScalaTimeSeries[T])(distanceOp: (Observation[T], Observation[T]) => Double): Double = {
    timeSeries.reduce(other, SimilarityReducers.nonConstraintDtw(distanceOp))
  }

  /**
   * Unlike the DTW methods, distanceOp here sees only the two values and never the timestamps, and
   * the reducer used is the non-timewarped DTW variant.
   */
  def manhattanDistance(other: ScalaTimeSeries[T])(distanceOp: (T, T) => Double): Double = {
    timeSeries.reduce(other, SimilarityReducers.nonTimewarpedDtw(distanceOp))
  }

  /**
   * constraint and centerOffsetPercentage are forwarded to the reducer as given; nothing here
   * checks their range.
   */
  def itakuraParallelogramDtw(other: ScalaTimeSeries[T])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int, centerOffsetPercentage: Double): Double = {
    timeSeries.reduce(other, SimilarityReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage))
  }

  def sakoeChibaDtw(other: ScalaTimeSeries[T])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int): Double = {
    timeSeries.reduce(other, SimilarityReducers.sakoeChibaDtw(distanceOp, constraint))
  }
}

/**
 * Uses the same distance reducers as GenericTimeSeriesFunctions, but applies them with transform
 * to two segment series, so the result is a series of Doubles instead of one Double.
 */
class GenericSegmentTimeSeriesFunctions[T](timeSeries: ScalaTimeSeries[Segment[T]]) {

  def nonConstraintDTWs(other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T], Observation[T]) => Double): ScalaTimeSeries[Double] = {
    timeSeries.transform(other, SimilarityReducers.nonConstraintDtw(distanceOp))
  }

  def manhattanDistances(other: ScalaTimeSeries[Segment[T]])(distanceOp: (T, T) => Double): ScalaTimeSeries[Double] = {
    timeSeries.transform(other, SimilarityReducers.nonTimewarpedDtw(distanceOp))
  }

  def itakuraParallelogramDTWs(other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int, centerOffsetPercentage: Double): ScalaTimeSeries[Double] = {
    timeSeries.transform(other, SimilarityReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage))
  }

  def sakoeChibaDTWs(other: ScalaTimeSeries[Segment[T]])(distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int): ScalaTimeSeries[Double] = {
    timeSeries.transform(other, SimilarityReducers.sakoeChibaDtw(distanceOp, constraint))
  }
}

class DoubleTimeSeriesFunctions(timeSeries: ScalaTimeSeries[Double]) {

  /** the general statistics of the series with mean, standard deviation, min, max and quartiles */
  def describe(): NumericStats =
    // The Java reducer is typed on java.lang.Double, so it is cast to the Scala Double reducer
    // type; generics are erased, so the cast performs no runtime check.
    timeSeries.reduce(com.ibm.research.time_series.transforms.reducers.math.MathReducers.describeNumeric[java.lang.Double]()
      .asInstanceOf[UnaryReducer[Double, NumericStats]])

  /**
   * No return type is declared; it is inferred from resample, which returns the resampled series.
   */
  def interpolateLinear(period: Long) = {
    timeSeries.resample(period, Interpolators.linear(0, 1, 1))
  }

  /**
   * historySize and futureSize sit in an implicit parameter list, so any implicit Int in scope at
   * the call site fills both; with implicit val n = 5 in scope, the spline gets 5 and 5 instead of
   * the defaults 3 and 3. Passing them explicitly avoids this.
   */
  def interpolateSpline(period: Long)(implicit historySize: Int = 3, futureSize: Int = 3): ScalaTimeSeries[Double] = {
    timeSeries.resample(period, Interpolators.spline(0, historySize, futureSize))
  }

  def differences: ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.difference)
  }

  def detectPeaks(peaks: Peaks): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.detectPeaks(peaks))
  }

  def detectAnomalies(boundedAnomalyDetector: BoundedAnomalyDetector): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.detectAnomalies(boundedAnomalyDetector))
  }

  /**
   * howOften defaults to -1L and is forwarded unchanged together with inflation.
   */
  def deflate(inflation: Double, howOften: Long = -1L): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.deflate(inflation, howOften))
  }

  def average: Double = {
    timeSeries.reduce(MathReducers.average)
  }

  /**
   * Both statistics default to None and are forwarded as Options unchanged, leaving any fallback
   * to the transformer.
   */
  def zscores(mean: Option[Double] = None, sd: Option[Double] = None): ScalaTimeSeries[Double] = {
    timeSeries.transform(MathTransformers.zscore(mean, sd))
  }

  def standardDeviation: Double = {
    timeSeries.reduce(MathReducers.standardDeviation)
  }

  def skewness: Double = {
    timeSeries.reduce(MathReducers.skewness)
  }

  def kurtosis: Double = {
    timeSeries.reduce(MathReducers.kurtosis)
  }

  def sum: Double = {
    timeSeries.reduce(MathReducers.sum)
  }

  /**
   * The Option result comes straight from the reducer, so callers must handle the case where it
   * yields no value.
   */
  def min: Option[Double] = {
    timeSeries.reduce(MathReducers.min)
  }

  def max: Option[Double] = {
    timeSeries.reduce(MathReducers.max)
  }

  def fft(dftNormalization: DftNormalization, transformType: TransformType): Array[Complex] = {
    timeSeries.reduce(MathReducers.fft(dftNormalization, transformType))
  }

  /**
   * Returns the reducer's pair unchanged: a sequence of Doubles and a single Double.
   */
  def sbdWithShift(other: ScalaTimeSeries[Double]): (Seq[Double], Double) = {
    timeSeries.reduce(other, SimilarityReducers.sbdWithShift())
  }

  def sbd(other: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(other, SimilarityReducers.sbd())
  }

  def correlation(other: ScalaTimeSeries[Double]): Double = {
    timeSeries.reduce(other, MathReducers.correlation)
  }

  /**
   * The cross-correlation comes back as a Segment rather than a plain array.
   */
  def crossCorrelation(other: ScalaTimeSeries[Double]): Segment[Double] = {
    timeSeries.reduce(other, MathReducers.crossCorrelation)
  }

  def autoCorrelation: Segment[Double] = {
    timeSeries.reduce(MathReducers.autoCorrelation)
  }

  def convolve(other: ScalaTimeSeries[Double]): Array[Double] = {
    timeSeries.reduce(other, MathReducers.convolve)
  }

  /**
   * window, step and lag are Ints here, whereas the Granger and Ljung-Box tests take Long windows
   * and steps.
   */
  def testAugmentedDickeyFuller(window: Int, step: Int, lag: Int, pValue: Double): ScalaTimeSeries[AugmentedDickeyFullerTest] = {
    timeSeries.transform(StatTransformers.augmentedDickeyFuller(window, step, lag, pValue))
  }

  /**
   * Curried so that the second series comes first and the test parameters follow in a second list;
   * the pair of series goes to the binary transform.
   */
  def testGrangerCausality(other: ScalaTimeSeries[Double])(window: Long, step: Long, lag: Int): ScalaTimeSeries[GrangerTestResult] = {
    timeSeries.transform(other, StatTransformers.grangerCausality(window, step, lag))
  }

  def testLjungBox(window: Long, step: Long, numLags: Int, period: Long): ScalaTimeSeries[LjungBoxTest] = {
    timeSeries.transform(StatTransformers.ljungBox(window, step, numLags, period))
  }

  /**
   * Offered only on Double series, unlike the two generic segmentations; maxError and skip go to
   * the transformer unchanged.
   */
  def segmentByRegression(maxError: Double, skip: Int): ScalaTimeSeries[Segment[Double]] = {
    timeSeries.transform(SegmentationTransformers.regression(maxError, skip))
  }
}

/**
 * Per-segment counterparts of the DoubleTimeSeriesFunctions statistics: the same MathReducers and
 * SimilarityReducers are passed to transform, so each method returns a series of results, and mins
 * and maxes keep the Option element type.
 */
class DoubleSegmentTimeSeriesFunctions(segmentTimeSeries: ScalaTimeSeries[Segment[Double]]) {

  def mins: ScalaTimeSeries[Option[Double]] = {
    segmentTimeSeries.transform(MathReducers.min)
  }

  def maxes: ScalaTimeSeries[Option[Double]] = {
    segmentTimeSeries.transform(MathReducers.max)
  }

  def sums: ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.sum)
  }

  def averages: ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.average)
  }

  def standardDeviations: ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.standardDeviation)
  }

  def skewnesses: ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.skewness)
  }

  def kurtosises: ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(MathReducers.kurtosis)
  }

  /**
   * The two-series methods pair this segment series with other through the binary transform,
   * mirroring the single-value versions such as correlation and sbd.
   */
  def correlations(other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, MathReducers.correlation)
  }

  def crossCorrelations(other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Segment[Double]] = {
    segmentTimeSeries.transform(other, MathReducers.crossCorrelation)
  }

  def autoCorrelations: ScalaTimeSeries[Segment[Double]] = {
    segmentTimeSeries.transform(MathReducers.autoCorrelation)
  }

  def convolves(other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Array[Double]] = {
    segmentTimeSeries.transform(other, MathReducers.convolve)
  }

  def ffts(dftNormalization: DftNormalization, transformType: TransformType): ScalaTimeSeries[Array[Complex]] = {
    segmentTimeSeries.transform(MathReducers.fft(dftNormalization, transformType))
  }

  def sbdWithShifts(other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[(Seq[Double], Double)] = {
    segmentTimeSeries.transform(other, SimilarityReducers.sbdWithShift())
  }

  def sbds(other: ScalaTimeSeries[Segment[Double]]): ScalaTimeSeries[Double] = {
    segmentTimeSeries.transform(other, SimilarityReducers.sbd())
  }
}
