/*
 * Adapts the Java math reducers to Scala callers that work with Scala Double segments. Most
 * members fetch the Java reducer and cast it to the Scala-typed reducer; because generic types are
 * erased, that cast is unchecked and only relabels the element types. histogram, min and max
 * instead wrap the Java reducer in a new UnaryReducer whose reduceSegment casts the segment, calls
 * the Java reducer, and converts its result into a Scala Array or Option.
 */
package com.ibm.research.time_series.transforms.scala_api.reducers

import com.ibm.research.time_series.core.transform.{BinaryReducer, UnaryReducer}
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.transforms.reducers.math.CDF
import com.ibm.research.time_series.transforms.scala_api.Conversions._
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.transform.{DftNormalization, TransformType}

import scala.collection.JavaConverters._

object MathReducers {

  /**
   * Each call returns the Java reducer under Scala type parameters; nothing is checked or
   * converted when the cast runs.
   */
  def sum: UnaryReducer[Double, Double] = com.ibm.research.time_series.transforms.reducers.math.MathReducers.sum.asInstanceOf[UnaryReducer[Double, Double]]
  def average(): UnaryReducer[Double, Double] = com.ibm.research.time_series.transforms.reducers.math.MathReducers.average.asInstanceOf[UnaryReducer[Double, Double]]

  /**
    * @inheritdoc
    * @return Double.NaN if there is no segment data
    */
  def correlation(): BinaryReducer[Double, Double, Double] = com.ibm.research.time_series.transforms.reducers.math.MathReducers.correlation.asInstanceOf[BinaryReducer[Double, Double, Double]]
  /**
   * Same cast pattern as correlation, but the result is a whole Segment[Double] rather than one
   * number.
   */
  def crossCorrelation: BinaryReducer[Double, Double, Segment[Double]] = com.ibm.research.time_series.transforms.reducers.math.MathReducers.crossCorrelation.asInstanceOf[BinaryReducer[Double, Double, Segment[Double]]]

  /**
    * @inheritdoc
    */
  def autoCorrelation: UnaryReducer[Double, Segment[Double]] = com.ibm.research.time_series.transforms.reducers.math.MathReducers.autoCorrelation.asInstanceOf[UnaryReducer[Double, Segment[Double]]]

  /**
    * @inheritdoc
    * @return empty array if there is no segment data
    */
  def convolve: BinaryReducer[Double, Double, Array[Double]] = com.ibm.research.time_series.transforms.reducers.math.MathReducers.convolve.asInstanceOf[BinaryReducer[Double, Double, Array[Double]]]

  /**
    * @inheritdoc
    * @return empty array if there is no segment data
    */
  def fft(dftNormalization: DftNormalization, transformType: TransformType): UnaryReducer[Double, Array[Complex]] = {
    // Both the normalization and the transform direction are passed straight through to the Java
    // factory.
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.fft(dftNormalization, transformType).asInstanceOf[UnaryReducer[Double, Array[Complex]]]
  }

  /**
   * Leaves the choice of normalization to the single-argument Java overload.
   */
  def fft(transformType: TransformType): UnaryReducer[Double, Array[Complex]] =
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.fft(transformType).asInstanceOf[UnaryReducer[Double, Array[Complex]]]

  def complexFFT(transformType: TransformType): UnaryReducer[Complex, Array[Complex]] =
    // No cast here, because the Java reducer is already typed on Complex in and Array[Complex]
    // out.
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.complexFFT(transformType)

  /** the counts (or shares, when normalize) of the values in numDivisions equal bins over [min, max] */
  def histogram(min: Double, max: Double, numDivisions: Int, normalize: Boolean): UnaryReducer[Double, Array[Double]] = new UnaryReducer[Double, Array[Double]] {
    // Builds a fresh Java histogram reducer on every call, then turns its returned Java collection
    // into an Array[Double] by unboxing each element with doubleValue.
    override def reduceSegment(segment: Segment[Double]): Array[Double] =
      com.ibm.research.time_series.transforms.reducers.math.MathReducers.histogram(min, max, numDivisions, normalize)
        .reduceSegment(segment.asInstanceOf[Segment[java.lang.Double]]).asScala.map(_.doubleValue).toArray
  }

  /**
   * The CDF result type is shared with the Java API, so only the input type parameter is
   * relabelled.
   */
  def cdf(min: Double, max: Double, numDivisions: Int): UnaryReducer[Double, CDF] =
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.cdf(min, max, numDivisions).asInstanceOf[UnaryReducer[Double, CDF]]

  /**
    * @inheritdoc
    * @return Double.NaN if empty segment
    */
  def standardDeviation: UnaryReducer[Double, Double] = {
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.standardDeviation.asInstanceOf[UnaryReducer[Double, Double]]
  }

  /**
    * @inheritdoc
    * @return Double.NaN if empty segment
    */
  def skewness: UnaryReducer[Double, Double] = {
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.skewness.asInstanceOf[UnaryReducer[Double, Double]]
  }

  /**
    * @inheritdoc
    * @return Double.NaN if empty segment
    */
  def kurtosis: UnaryReducer[Double, Double] = {
    com.ibm.research.time_series.transforms.reducers.math.MathReducers.kurtosis.asInstanceOf[UnaryReducer[Double, Double]]
  }

  def min: UnaryReducer[Double, Option[Double]] = new UnaryReducer[Double, Option[Double]] {
    override def reduceSegment(segment: Segment[Double]): Option[Double] = {
      // The Java reducer reports its result through isPresent and getAsDouble rather than a Scala
      // Option.
      val jOptDouble = com.ibm.research.time_series.transforms.reducers.math.MathReducers.min.reduceSegment(segment.asInstanceOf[Segment[java.lang.Double]])
      // A result with no value becomes None, so callers never receive a placeholder number.
      if (jOptDouble.isPresent) Some(jOptDouble.getAsDouble) else None
    }
  }

  def max: UnaryReducer[Double, Option[Double]] = new UnaryReducer[Double, Option[Double]] {
    override def reduceSegment(segment: Segment[Double]): Option[Double] = {
      // Mirrors min, converting the Java maximum result into an Option in the same way.
      val jOptDouble = com.ibm.research.time_series.transforms.reducers.math.MathReducers.max.reduceSegment(segment.asInstanceOf[Segment[java.lang.Double]])
      if (jOptDouble.isPresent) Some(jOptDouble.getAsDouble) else None
    }
  }
}
