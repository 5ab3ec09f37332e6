/*
 * Each method passes its arguments unchanged to the method of the same name in DistanceReducers
 * and returns that reducer. Results therefore match it exactly, including NaN for an empty segment
 * under DTW, and nothing is kept between calls.
 */
package com.ibm.research.time_series.transforms.scala_api.reducers

import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.transform.BinaryReducer

/**
 * The distance reducers under the name the older callers use; each member hands on to
 * DistanceReducers.
 */
object SimilarityReducers {
  def nonConstraintDtw[T](distanceOp: (Observation[T], Observation[T]) => Double): BinaryReducer[T, T, Double] =
    DistanceReducers.nonConstraintDtw(distanceOp)

  def nonTimewarpedDtw[T](distanceOp: (T, T) => Double): BinaryReducer[T, T, Double] =
    DistanceReducers.nonTimewarpedDtw(distanceOp)

  /**
   * The callee clamps centerOffsetPercentage to just inside the first and last row, so a value
   * below 0 or above 1 acts like the nearest end.
   */
  def itakuraParallelogramDtw[T](distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int,
                                 centerOffsetPercentage: Double): BinaryReducer[T, T, Double] =
    DistanceReducers.itakuraParallelogramDtw(distanceOp, constraint, centerOffsetPercentage)

  def sakoeChibaDtw[T](distanceOp: (Observation[T], Observation[T]) => Double, constraint: Int): BinaryReducer[T, T, Double] =
    DistanceReducers.sakoeChibaDtw(distanceOp, constraint)

  def sbd(): BinaryReducer[Double, Double, Double] = DistanceReducers.sbd()

  def sbdWithShift(): BinaryReducer[Double, Double, (Seq[Double], Double)] = DistanceReducers.sbdWithShift()
}
