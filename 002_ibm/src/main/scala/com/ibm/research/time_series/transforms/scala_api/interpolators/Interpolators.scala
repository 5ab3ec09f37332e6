package com.ibm.research.time_series.transforms.scala_api.interpolators

import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator

object Interpolators {

  /**
   * Fills a value from the first observation on each side. For example, history (10, 2.0), future
   * (20, 6.0) and timestamp 15 give 2.0 + 4.0 * 0.5 = 4.0. With one side empty, that side's first
   * value is returned. With both empty, the result is NaN.
   */
  val linear = (history: Iterable[Observation[Double]],
                future: Iterable[Observation[Double]],
                timestamp: Long) => {

    if (history.isEmpty && future.isEmpty) {
      // no history and no future
      Double.NaN
    }
    else if (history.nonEmpty && future.isEmpty) {
      // history but no future
      history.head.getValue
    }
    else if (history.isEmpty && future.nonEmpty) {
      // no history but future
      future.head.getValue
    }
    else {
      // we have history and future
      history.head.getValue + (future.head.getValue - history.head.getValue) *
        ((timestamp.toDouble - history.head.getTimestamp) /
          (future.head.getTimestamp.toDouble - history.head.getTimestamp.toDouble))
    }
  }

  val spline = (history: Iterable[Observation[Double]],
                future: Iterable[Observation[Double]],
                timestamp: Long) => {

    if (history.isEmpty && future.isEmpty) {
      // no history and no future
      Double.NaN
    }
    else if (history.nonEmpty && future.isEmpty) {
      // history but no future
      history.head.getValue
    }
    else if (history.isEmpty && future.nonEmpty) {
      // no history but future
      future.head.getValue
    }
    else if (history.size + future.size <= 2) {
      // we can't make a spine with so few points so fall back to linear
      Interpolators.linear(history, future, timestamp)
    }
    else {
      // SplineInterpolator needs at least three points, so two points fall back to linear above.
      val spline = new SplineInterpolator
      // The knots must have strictly increasing timestamps, so history followed by future has to
      // be in ascending time order, or interpolate throws.
      val historyAndFuture = history ++ future
      val timestamps: Array[Double] = historyAndFuture.map(_.getTimestamp.toDouble).toArray
      val values: Array[Double] = historyAndFuture.map(_.getValue.toDouble).toArray
      // value throws if timestamp lies outside the first and last knot.
      spline.interpolate(timestamps, values).value(timestamp)
    }
  }
}
