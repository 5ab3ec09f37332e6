/*
 * Wraps the generic nearest-value interpolator, built from a fill value of any type T, as an
 * InterpolatorType[T].
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators

case class NearestInterpolator[T](fillValue: T) extends InterpolatorType[T](GenericInterpolators.nearest(fillValue))
