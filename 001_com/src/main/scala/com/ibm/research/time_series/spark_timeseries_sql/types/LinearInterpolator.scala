/*
 * Wraps the library's linear interpolator, set up with a fill value and history and future window
 * sizes, as a Double-typed InterpolatorType.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.functions.Interpolator
import com.ibm.research.time_series.transforms.interpolators.Interpolators

case class LinearInterpolator(fillValue: Double, historySize: Int, futureSize: Int) extends InterpolatorType[Double](Interpolators.linear(fillValue, historySize, futureSize).asInstanceOf[Interpolator[Double]])
