/*
 * Exposes change point constructors from the time-series SQL types library as Spark SQL functions,
 * and removes them again. register adds fourteen named functions to the session. Ten take no
 * arguments and build a new comparison object on each call. AND, OR, NOT and INDEX wrap objects
 * returned by other calls, so SQL can nest them, as in TS_CHANGEPOINT_AND(TS_CHANGEPOINT_GT(),
 * TS_CHANGEPOINT_NOT(TS_CHANGEPOINT_EQ())). unregister drops the same fourteen names by running
 * SQL statements.
 */
package org.apache.spark.sql.types

import org.apache.spark.sql.{SparkSession}

object ChangePointFunctions  {
  /**
    *  Register all the SparkTS-to-sql functions
    * @param spark -- The spark session to which the functions will be registered
    */
  def register(spark: SparkSession) : Unit = {
    // Register functions that generate change point types, to be used with TS_CHANGEPOINT
    spark.udf.register("TS_CHANGEPOINT_EQ", () => new com.ibm.research.time_series.spark_timeseries_sql.types.EqChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_CONTAINS", () => new com.ibm.research.time_series.spark_timeseries_sql.types.ContainsChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_CONTAINED_IN", () => new com.ibm.research.time_series.spark_timeseries_sql.types.ContainedInChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_STARTS_WITH", () => new com.ibm.research.time_series.spark_timeseries_sql.types.StartsWithChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_ENDS_WITH", () => new com.ibm.research.time_series.spark_timeseries_sql.types.EndsWithChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_GT", () => new com.ibm.research.time_series.spark_timeseries_sql.types.GTChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_GTE", () => new com.ibm.research.time_series.spark_timeseries_sql.types.GTEChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_LT", () => new com.ibm.research.time_series.spark_timeseries_sql.types.LTChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_LTE", () => new com.ibm.research.time_series.spark_timeseries_sql.types.LTEChangePointType() )
    spark.udf.register("TS_CHANGEPOINT_DIVISIBLE_BY", () => new com.ibm.research.time_series.spark_timeseries_sql.types.DivisibleChangePointType() )
    // The operands are typed ChangePointType[Any], so any result of the factories above, or of
    // another combinator, can be passed in; both go to the wrapper's constructor.
    spark.udf.register("TS_CHANGEPOINT_AND"      , (a1: com.ibm.research.time_series.spark_timeseries_sql.types.ChangePointType[Any], a2: com.ibm.research.time_series.spark_timeseries_sql.types.ChangePointType[Any]) =>
      new com.ibm.research.time_series.spark_timeseries_sql.types.AndChangePointType[Any](a1,a2) )
    spark.udf.register("TS_CHANGEPOINT_OR"      , (a1: com.ibm.research.time_series.spark_timeseries_sql.types.ChangePointType[Any], a2: com.ibm.research.time_series.spark_timeseries_sql.types.ChangePointType[Any]) =>
    new com.ibm.research.time_series.spark_timeseries_sql.types.OrChangePointType[Any](a1,a2) )
    spark.udf.register("TS_CHANGEPOINT_NOT"     , (a: com.ibm.research.time_series.spark_timeseries_sql.types.ChangePointType[Any]) => new com.ibm.research.time_series.spark_timeseries_sql.types.NotChangePointType[Any](a) )
    // index is a SQL integer passed along with the wrapped type; for example,
    // TS_CHANGEPOINT_INDEX(TS_CHANGEPOINT_EQ(), 2) builds an ArrayIndexChangePointType from an
    // EqChangePointType and 2.
    spark.udf.register("TS_CHANGEPOINT_INDEX" , (a: com.ibm.research.time_series.spark_timeseries_sql.types.ChangePointType[Any], index: Int) =>
      new com.ibm.research.time_series.spark_timeseries_sql.types.ArrayIndexChangePointType[Any](a, index) )
  }

  /**
    * Unregister the SparkTS-to-sql functions
    * @param spark -- The spark session from which the functions will be unregistered
    */
  def unregister(spark: SparkSession) : Unit = {
    // This list must match the names in register one for one; a name added there but not here
    // would stay registered after unregister.
    Array(
      "TS_CHANGEPOINT_EQ", "TS_CHANGEPOINT_CONTAINS", "TS_CHANGEPOINT_CONTAINED_IN", "TS_CHANGEPOINT_STARTS_WITH", "TS_CHANGEPOINT_ENDS_WITH",
      "TS_CHANGEPOINT_GT", "TS_CHANGEPOINT_GTE", "TS_CHANGEPOINT_LT", "TS_CHANGEPOINT_LTE", "TS_CHANGEPOINT_DIVISIBLE_BY",
      "TS_CHANGEPOINT_AND", "TS_CHANGEPOINT_OR", "TS_CHANGEPOINT_NOT", "TS_CHANGEPOINT_INDEX").foreach(
      f => {
        // udf.register creates session-scoped temporary functions, so they are dropped as
        // temporary; the statement has no IF EXISTS clause, so each name is expected to be
        // registered when this runs.
        spark.sql(s"drop temporary function ${f}")
      }
    )
  }
}
