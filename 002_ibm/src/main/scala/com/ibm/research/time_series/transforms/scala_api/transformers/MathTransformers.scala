/*
 * Exposes math transforms to Scala callers with Scala Double, Map and Any types, each built by
 * passing its arguments to the factory of the same name in
 * com.ibm.research.time_series.transforms.transformers.math and casting the result. The object
 * holds no state, so its methods can be called in any order. fft is the only member that yields a
 * reducer, and it is taken from MathReducers rather than from the math factory. zscore and both
 * detectAnomalies overloads decide what to pass before they delegate; the rest forward their
 * arguments as given.
 */
package com.ibm.research.time_series.transforms.scala_api.transformers

import com.ibm.research.time_series.core.transform.{UnaryReducer, UnaryTransform}
import com.ibm.research.time_series.transforms.transformers
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import com.ibm.watson.pm.anomaly.pointwise.{BoundForecastingDetector, BoundedAnomalyDetector}
import com.ibm.watson.pm.models.IForecastingModel
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.linear.{RealMatrix, RealVector}
import org.apache.commons.math3.transform.{DftNormalization, TransformType}
import org.dmg.pmml.PMML

/**
 * The casts below only change the static element types; because of erasure, nothing about those
 * types is checked when a cast runs.
 */
object MathTransformers {
  def difference(): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.difference.asInstanceOf[UnaryTransform[Double, Double]]

  def discreteCosine: UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.discreteCosine.asInstanceOf[UnaryTransform[Double, Double]]

  /**
   * Unlike its neighbours, this returns a UnaryReducer producing Array[Complex], and it comes from
   * MathReducers; the normalization and the transform type pass through unchanged.
   */
  def fft(dftNormalization: DftNormalization, transformType: TransformType): UnaryReducer[Double, Array[Complex]] =
    MathReducers.fft(dftNormalization, transformType)

  def kalmanFilter(stateTransitionMatrix: RealMatrix,
                   controlInputMatrix: RealMatrix,
                   measurementMatrix: RealMatrix,
                   processNoiseCovarianceMatrix: RealMatrix,
                   measurementNoiseCovarianceMatrix: RealMatrix,
                   errorCovarianceMatrix: RealMatrix,
                   internalStateVector: RealVector): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.kalmanFilter(stateTransitionMatrix,
                                                    controlInputMatrix,
                                                    measurementMatrix,
                                                    processNoiseCovarianceMatrix,
                                                    measurementNoiseCovarianceMatrix,
                                                    errorCovarianceMatrix,
                                                    internalStateVector).asInstanceOf[UnaryTransform[Double, Double]]

  def pmml(pmml: PMML): UnaryTransform[Map[String, Any], Any] =
    transformers.math.MathTransformers.pmml(pmml).asInstanceOf[UnaryTransform[Map[String, Any], Any]]

  def detectAnomalies(boundedAnomalyDetector: BoundedAnomalyDetector): UnaryTransform[Double, Double] =
    // The model is read from the detector itself with getModel, so one detector supplies both
    // arguments of the two-argument delegate.
    transformers.math.MathTransformers.detectAnomalies(boundedAnomalyDetector.getModel, boundedAnomalyDetector).asInstanceOf[UnaryTransform[Double, Double]]

  /**
   * Here the caller supplies the model separately, and updateModel is passed straight through to
   * the delegate.
   */
  def detectAnomalies(forecastingModel: IForecastingModel, boundForecastingDetector: BoundForecastingDetector, updateModel: Boolean): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.detectAnomalies(forecastingModel, boundForecastingDetector, updateModel).asInstanceOf[UnaryTransform[Double, Double]]

  def awgn(mean: Double, sd: Double): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.awgn(mean, sd).asInstanceOf[UnaryTransform[Double, Double]]

  def mwgn(sd: Double): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.mwgn(sd).asInstanceOf[UnaryTransform[Double, Double]]

  def detectPeaks(peaks: Peaks): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.detectPeaks(peaks).asInstanceOf[UnaryTransform[Double, Double]]

  /**
   * When howOften is left out, the delegate receives -1L.
   */
  def deflate(inflation: Double, howOften: Long = -1L): UnaryTransform[Double, Double] =
    transformers.math.MathTransformers.deflate(inflation, howOften).asInstanceOf[UnaryTransform[Double, Double]]

  // the given mean and sd are used only when both are defined
  def zscore(mean: Option[Double] = None, sd: Option[Double] = None): UnaryTransform[Double, Double] =
    // If only one of them is Some, it is ignored: zscore(mean = Some(5.0)) falls through to the
    // no-argument delegate, as does the all-None default.
    if (mean.isDefined && sd.isDefined) transformers.math.MathTransformers.zscore(mean.get, sd.get).asInstanceOf[UnaryTransform[Double, Double]]
    else transformers.math.MathTransformers.zscore().asInstanceOf[UnaryTransform[Double, Double]]
}
