/*
 * Registers Spark SQL functions that turn SQL arguments into interpolator objects, and later drops
 * them by name as temporary functions. Call register on a session before any query uses these
 * names.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.spark_timeseries_sql.types._
import org.apache.spark.sql.SparkSession

object InterpolatorFunctions {
  def register(spark: SparkSession): Unit = {
    // Taking fillValue as Number lets any boxed numeric SQL argument through, converted with
    // doubleValue.
    spark.udf.register("TS_INTERPOLATOR_LINEAR", (fillValue: Number, historySize: Int, futureSize: Int) => {
        LinearInterpolator(fillValue.doubleValue(), historySize, futureSize)
    })
    // Only BigDecimal, String and Double arguments are matched; a SQL literal such as 1.5 arrives
    // as BigDecimal and becomes a Double, while any other type throws a MatchError.
    spark.udf.register("TS_INTERPOLATOR_FILL", (v: Any) => v match {
        case d: java.math.BigDecimal => FillInterpolator(d.doubleValue())
        case d: String => FillInterpolator(d)
        case d: Double => FillInterpolator(d)
    })
    spark.udf.register("TS_INTERPOLATOR_NEAREST", (v: Any) => v match {
        case d: java.math.BigDecimal => NearestInterpolator(d.doubleValue())
        case d: String => NearestInterpolator(d)
        case d: Double => NearestInterpolator(d)
    })
    spark.udf.register("TS_INTERPOLATOR_NEXT", (v: Any) => v match {
        case d: java.math.BigDecimal => NextInterpolator(d.doubleValue())
        case d: String => NextInterpolator(d)
        case d: Double => NextInterpolator(d)
    })
    spark.udf.register("TS_INTERPOLATOR_PREV", (v: Any) => v match {
        case d: java.math.BigDecimal => PrevInterpolator(d.doubleValue())
        case d: String => PrevInterpolator(d)
        case d: Double => PrevInterpolator(d)
    })
    spark.udf.register("TS_INTERPOLATOR_SPLINE", (fillValue: Number, historySize: Int, futureSize: Int) => {
        SplineInterpolator(fillValue.doubleValue(), historySize, futureSize)
    })
  }

  def unregister(spark: SparkSession): Unit = {
    // Each name here mirrors one registered in register, so the two lists must change together.
    Array(
      "TS_INTERPOLATOR_LINEAR", 
      "TS_INTERPOLATOR_FILL",
      "TS_INTERPOLATOR_NEAREST",
      "TS_INTERPOLATOR_NEXT",
      "TS_INTERPOLATOR_PREV",
      "TS_INTERPOLATOR_SPLINE"
    ).foreach((f) => spark.sql(s"drop temporary function $f"))
  }
}
