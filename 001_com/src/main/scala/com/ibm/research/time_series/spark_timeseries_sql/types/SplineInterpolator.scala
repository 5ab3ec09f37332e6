/*
 * Wraps the library's cubic interpolator, set up with a fill value and history and future window
 * sizes, as a Double-typed InterpolatorType.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.functions.Interpolator
import com.ibm.research.time_series.transforms.interpolators.Interpolators

case class SplineInterpolator(fillValue: Double, historySize: Int, futureSize: Int) extends InterpolatorType[Double](Interpolators.cubic(fillValue, historySize, futureSize).asInstanceOf[Interpolator[Double]])
