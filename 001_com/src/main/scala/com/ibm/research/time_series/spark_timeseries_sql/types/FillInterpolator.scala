/*
 * Wraps the fill interpolator built from value v as an InterpolatorType.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators

case class FillInterpolator[T](v : T) extends InterpolatorType[T](GenericInterpolators.fill[T](v))
