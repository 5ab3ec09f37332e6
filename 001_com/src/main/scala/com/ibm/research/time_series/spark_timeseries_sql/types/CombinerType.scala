/*
 * Holds a function that folds a sequence of values into one, serializable.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

@SerialVersionUID(6016552423988001078L)
class CombinerType[T](combinerOp : (Seq[T] => T)) extends Serializable {
  val combiner : (Seq[T] => T) = combinerOp
}
