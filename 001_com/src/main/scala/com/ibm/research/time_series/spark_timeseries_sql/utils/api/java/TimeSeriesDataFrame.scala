package com.ibm.research.time_series.spark_timeseries_sql.utils.api.java

import org.apache.spark.sql.DataFrame

import scala.reflect.ClassTag
import com.ibm.research.time_series.core.utils.TRS
import com.ibm.research.time_series.spark_timeseries_sql.utils.Implicits

object TimeSeriesDataFrame {
  /**
   * Java entry point. The AnyRef tags let callers omit ClassTags for K and V, and trs is null when
   * not given.
   */
  def create[K <: Comparable[K], V](df: DataFrame, keyCol: String, tsCol: String, valCol: String, trs: TRS = null): DataFrame =
    Implicits.TSDataFrameFunctions[K, V](df)(fakeClassTag[K], fakeClassTag[V]).toTimeSeriesDataFrame(keyCol, tsCol, valCol, trs)

  // Java callers have no ClassTags for K and V, so an AnyRef tag stands in for both
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]
}
