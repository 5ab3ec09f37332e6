/*
 * Reads a Double at a fixed index from a Double array, typed as a double expression.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class DoubleArrayIndexIdentityExpressionType(index: Int) extends ArrayIndexIdentityExpressionType[Double](index)
  with DoubleExpressionType[Array[Double]] {

}
