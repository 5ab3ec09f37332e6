/*
 * Gives Java callers a way to turn a Spark DataFrame with key, timestamp and value columns into a
 * time-series DataFrame through the Scala implicit conversions.
 */
package com.ibm.research.time_series.spark_timeseries_sql.utils.api.java

import com.ibm.research.time_series.core.utils.TRS
import com.ibm.research.time_series.spark_timeseries_sql.utils.Implicits
import org.apache.spark.sql.DataFrame

import scala.reflect.ClassTag

object TimeSeriesDataFrame {
  def create[K <: Comparable[K], V](df: DataFrame, keyCol: String, tsCol: String, valCol: String, trs: TRS = null): DataFrame = {
    val ktag = fakeClassTag[K]
    val vtag = fakeClassTag[V]
    Implicits.TSDataFrameFunctions(df)(ktag, vtag).toTimeSeriesDataFrame(keyCol, tsCol, valCol, trs)
  }

  /**
   * Casts the AnyRef tag, so the returned tag reports Object as its runtime class whatever T is.
   */
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}
