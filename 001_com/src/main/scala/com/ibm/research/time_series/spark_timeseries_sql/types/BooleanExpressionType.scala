/*
 * Marker for expressions that map an input to a Boolean result.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

trait BooleanExpressionType[INPUT] extends ExpressionType[INPUT, Boolean]
