/*
 * Adapts the Java linear and cubic interpolators to Scala functions that take history, future and
 * a timestamp and return the interpolated Double.
 */
package com.ibm.research.time_series.transforms.scala_api.interpolators

import com.ibm.research.time_series.core.utils.ObservationCollection

object Interpolators {
  /**
   * Each call of the returned function builds a new Java interpolator. The casts hold because a
   * generic Scala Double is stored boxed.
   */
  def linear(implicit fillValue: Double = 0, historySize: Int = 1, futureSize: Int = 1): (ObservationCollection[Double], ObservationCollection[Double], Long) => Double =
    (history, future, timestamp) => com.ibm.research.time_series.transforms.interpolators.Interpolators.linear(fillValue, historySize, futureSize).interpolate(history.asInstanceOf[ObservationCollection[java.lang.Double]], future.asInstanceOf[ObservationCollection[java.lang.Double]], timestamp)

  /**
   * Works like linear but uses the cubic interpolator, with three points on each side by default.
   */
  def spline(implicit fillValue: Double = 0, historySize: Int = 3, futureSize: Int = 3): (ObservationCollection[Double], ObservationCollection[Double], Long) => Double =
    (history, future, timestamp) => com.ibm.research.time_series.transforms.interpolators.Interpolators.cubic(fillValue, historySize, futureSize).interpolate(history.asInstanceOf[ObservationCollection[java.lang.Double]], future.asInstanceOf[ObservationCollection[java.lang.Double]], timestamp)
}
