/*
 * Reads a String at a fixed index from a String array, typed as a string expression.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class StringArrayIndexIdentityExpressionType(index: Int) extends ArrayIndexIdentityExpressionType[String](index)
  with StringExpressionType[Array[String]] {

}
