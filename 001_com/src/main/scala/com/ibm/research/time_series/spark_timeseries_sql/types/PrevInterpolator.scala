/*
 * Wraps GenericInterpolators.prev, built from fillValue, as a serializable InterpolatorType case
 * class.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators

case class PrevInterpolator[T](fillValue : T) extends InterpolatorType[T](GenericInterpolators.prev(fillValue))
