/*
 * Base of every expression: a serializable function from an input to an output.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

trait ExpressionType[INPUT, OUTPUT] extends ((INPUT) => OUTPUT) with Serializable
