/*
 * Multiplies all values starting from 1.0, so an empty list gives 1.0.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class MultiplyCombinerType()     extends CombinerType[Double](l => l.fold(1.0)( _ * _))
