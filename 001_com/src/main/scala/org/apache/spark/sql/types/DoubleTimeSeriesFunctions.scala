package org.apache.spark.sql.types

import com.ibm.research.time_series.core.exceptions.TSException
import com.ibm.research.time_series.core.timeseries.TimeSeries
import com.ibm.research.time_series.core.utils.Segment
import com.ibm.research.time_series.spark_timeseries_sql.types.{AnyTimeSeries, TSType}
import com.ibm.research.time_series.transforms.reducers.math.MathReducers
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers
import org.apache.spark.sql.SparkSession

/**
 * SQL functions on series of doubles: their mean and standard deviation, z-scores, and the mean of
 * each segment of a segmented series.
 */
object DoubleTimeSeriesFunctions {

  def register(spark: SparkSession): Unit = {
    spark.udf.register("TS_AVG", (ts: AnyTimeSeries) => doubles(ts, "TS_AVG").reduce(MathReducers.average()).doubleValue())
    spark.udf.register("TS_SD", (ts: AnyTimeSeries) => doubles(ts, "TS_SD").reduce(MathReducers.standardDeviation()).doubleValue())
    // (value - mean) / sd for each value
    spark.udf.register("TS_ZSCORE", (ts: AnyTimeSeries, mean: Double, sd: Double) =>
      AnyTimeSeriesFunctions.wrap(TSType.Double, doubles(ts, "TS_ZSCORE").transform(MathTransformers.zscore(mean, sd)).collect()))
    // one mean per segment, at the segment's tick (NaN for an empty one)
    spark.udf.register("TS_SEG_AVG", (ts: AnyTimeSeries) => {
      if (ts.anyType != TSType.SegmentDouble) throw new TSException("TS_SEG_AVG requires a Segment Double TimeSeries")
      AnyTimeSeriesFunctions.wrap(TSType.Double,
        ts.ts.asInstanceOf[TimeSeries[Segment[java.lang.Double]]].transform(MathReducers.average()).collect())
    })
  }

  def unregister(spark: SparkSession): Unit = {
    Array("TS_AVG", "TS_SD", "TS_ZSCORE", "TS_SEG_AVG").foreach(f => spark.sql(s"drop temporary function $f"))
  }

  private def doubles(ts: AnyTimeSeries, function: String): TimeSeries[java.lang.Double] = {
    if (ts.anyType != TSType.Double) throw new TSException(s"$function requires a Double TimeSeries")
    ts.ts.asInstanceOf[TimeSeries[java.lang.Double]]
  }
}
