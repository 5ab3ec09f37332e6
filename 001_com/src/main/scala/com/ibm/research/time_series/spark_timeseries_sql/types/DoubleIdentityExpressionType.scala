/*
 * Passes a Double input through unchanged, typed as a double expression.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class DoubleIdentityExpressionType extends IdentityExpressionType[Double] with DoubleExpressionType[Double] {
}
