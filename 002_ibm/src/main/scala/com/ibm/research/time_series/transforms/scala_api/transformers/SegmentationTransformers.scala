/*
 * Offers segmentation transforms to Scala callers, each turning a series into Segment values by
 * forwarding its arguments to the factory of the same name in the imported
 * transformers.segmentation package. The two threshold variants stay generic in T and return the
 * delegate's result as it is. The regression, change-point and cusum variants work only on Double
 * and cast to that type.
 */
package com.ibm.research.time_series.transforms.scala_api.transformers

import com.ibm.research.time_series.core.transform.UnaryTransform
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.transforms.transformers

object SegmentationTransformers {
  /**
   * No cast is needed here because the type parameter T is handed on to the delegate as it is.
   */
  def staticThreshold[T](threshold: Long): UnaryTransform[T, Segment[T]] =
    transformers.segmentation.SegmentationTransformers.staticThreshold[T](threshold)

  def dynamicThreshold[T](alpha: Double, factor: Double, staticThreshold: Long): UnaryTransform[T, Segment[T]] =
    transformers.segmentation.SegmentationTransformers.dynamicThreshold[T](alpha, factor, staticThreshold)

  def regression(maxError: Double, skip: Int): UnaryTransform[Double, Segment[Double]] =
    transformers.segmentation.SegmentationTransformers.regression(maxError, skip).asInstanceOf[UnaryTransform[Double, Segment[Double]]]

  /**
   * Same as the overload above, but it also passes useRelativeError on to the delegate's
   * three-argument form.
   */
  def regression(maxError: Double, skip: Int, useRelativeError: Boolean): UnaryTransform[Double, Segment[Double]] =
    transformers.segmentation.SegmentationTransformers.regression(maxError, skip, useRelativeError).asInstanceOf[UnaryTransform[Double, Segment[Double]]]

  def statisticalChangePoint(minSegmentSize: Int, threshold: Double): UnaryTransform[Double, Segment[Double]] =
    transformers.segmentation.SegmentationTransformers.statisticalChangePoint(minSegmentSize, threshold).asInstanceOf[UnaryTransform[Double, Segment[Double]]]

  def cusum(threshold: Double): UnaryTransform[Double, Segment[Double]] =
    transformers.segmentation.SegmentationTransformers.cusum(threshold).asInstanceOf[UnaryTransform[Double, Segment[Double]]]
}
