/*
 * Marker for expressions that map an input to a Double result.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

trait DoubleExpressionType[INPUT] extends ExpressionType[INPUT, Double]
