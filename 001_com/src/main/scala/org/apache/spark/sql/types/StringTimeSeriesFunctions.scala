/*
 * Registers a Spark SQL function, TS_MATCH, that runs a matcher over a string-typed time series
 * with a given string sequence, and drops that function again.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.spark_timeseries_sql.types.{AnyTimeSeries, MatcherType, StringAnyTimeSeries, TSType}
import org.apache.spark.sql.SparkSession

import scala.collection.mutable.WrappedArray

object StringTimeSeriesFunctions {
  def register(spark: SparkSession): Unit = {
    import com.ibm.research.time_series.core.scala_api.utils.Implicits._
    spark.udf.register("TS_MATCH", (ts: AnyTimeSeries, matcher: MatcherType, seq: WrappedArray[String]) => {
      // Only String series reach the cast below; any other type throws TSException when the row is
      // evaluated.
      if (ts.anyType == TSType.String) {
        // Each matcher result is wrapped back as a StringAnyTimeSeries.
        matcher.matcher(seq, ts.asInstanceOf[com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[String]]).map(x => new StringAnyTimeSeries(x.toTimeSeries()))
      } else {
        throw new com.ibm.research.time_series.core.exceptions.TSException(s"TS_MATCH only works with StringTimeSeries")
      }
    })
  }
  def unregister(spark: SparkSession): Unit = {
    // The name must match the one registered above.
    Array("TS_MATCH").foreach(f => spark.sql("drop temporary function " + f))
  }
}
