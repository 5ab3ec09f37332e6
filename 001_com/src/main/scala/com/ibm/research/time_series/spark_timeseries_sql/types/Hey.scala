/*
 * Small runnable demo that concatenates the first two elements of a string array.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

object Hey {
  def main(args: Array[String]): Unit = {
    val concat = new ConcatExpressionType[Array[String]](
      new StringArrayIndexIdentityExpressionType(0),
      new StringArrayIndexIdentityExpressionType(1)
    )
    // Prints 12, and the third element is never read.
    println(concat(Array[String]("1", "2", "3")))
  }
}
