/*
 * Marker for expressions that map an input to a String result.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

trait StringExpressionType[INPUT] extends ExpressionType[INPUT, String]
