/*
 * Passes a String input through unchanged, typed as a string expression.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class StringIdentityExpressionType extends IdentityExpressionType[String] with StringExpressionType[String] {
}
