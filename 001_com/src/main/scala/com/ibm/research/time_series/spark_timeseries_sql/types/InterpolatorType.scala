/*
 * Serializable holder for an Interpolator; get returns the same instance it was built with.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import com.ibm.research.time_series.core.functions.Interpolator

@SerialVersionUID(-6048313527366354518L)
class InterpolatorType[T](i :Interpolator[T]) extends Serializable {
  def get = {
    i
  }
}
