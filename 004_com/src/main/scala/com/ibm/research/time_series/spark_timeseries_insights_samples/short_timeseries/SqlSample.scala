/*
 * Registers time-series SQL functions on a local Spark session and saves twenty (time, value)
 * pairs as the view "table". It then runs five queries that each first gather the pairs into one
 * series with time_series(_1,_2). The queries label, standardise, join-and-map or compare the
 * values of that series.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import org.apache.log4j.{Level, Logger}
import org.apache.spark.sql.{Encoders, SparkSession}
import org.apache.spark.sql.types.SqlTimeSeries

object SqlSample {

  def main(args: Array[String]): Unit = {
    Logger
      .getLogger("org")
      .setLevel(Level.OFF)
    Logger
      .getLogger("akka")
      .setLevel(Level.OFF)

    val spark = SparkSession
      .builder()
      .master("local[2]")
      .appName("tssql")
      .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
      .getOrCreate()

    SqlTimeSeries.register(spark)

    // The tuple encoder names the columns _1 and _2, which the queries read. Most values are 1.0,
    // with outliers 8.0, 10.0, -1.0 and 100000.0.
    spark
      .sqlContext
      .createDataset(Seq(
        (1L, 1.0d), (2L, 1.0d), (3L, 8.0d),
        (4L, 1.0d), (5L, 1.0d),
        (6L, 1.0d), (7L, 1.0d),
        (8L, 10.0d), (9L, 1.0d), (10L, 1.0d),
        (11L, -1.0), (12L, 1.0d), (13L, 1.0d),
        (14L, 100000.0d), (15L, 1.0d), (16L, 1.0d),
        (17L, 1.0d), (18L, 1.0d), (19L, 1.0d),
        (20L, 1.0d)
      ))(Encoders.tuple(Encoders.scalaLong, Encoders.scalaDouble))
      .createOrReplaceTempView("table")

    // Labels each value and joins the label with "-" to the value's string form, and values
    // matching no case get "normal". 10.0 and 100000.0 meet the > 9 case. -1.0 meets both the (-2,
    // 0) case and the < 0 case, so the array order decides its label.
    spark
      .sql(
        """
        |SELECT
        |   TS_S_EXPLODE(TS_MAP(
        |     ts,
        |     TS_EXP_CONCAT(
        |       TS_EXP_CONCAT(
        |         TS_EXP_MATCH_CASE(
        |	          ARRAY(
        |             TS_EXP_IF_THEN(
        |               TS_EXP_AND(
        |                 TS_EXP_GT(TS_EXP_ID(), -2.0),
        |                 TS_EXP_LT(TS_EXP_ID(), 0.0)
        |               ),
        |               "special"
        |             ),
        |	          	TS_EXP_IF_THEN(
        |	          		TS_EXP_GT(TS_EXP_ID(), 9.0),
        |	          		"high"
        |	          	),
        |	          	TS_EXP_IF_THEN(
        |	          		TS_EXP_LT(TS_EXP_ID(), 0.0),
        |	          		"low"
        |	          	)
        |	          ),
        |	          "normal"
        |         ),
        |         "-"
        |       ),
        |       TS_EXP_ID_TO_STRING()
        |     )
        |   )) as (tt, value)
        |FROM (SELECT time_series(_1,_2) as ts from table)
        |""".stripMargin)
      .show()

    // Standardises by hand: each value minus the series mean, divided by the series standard
    // deviation.
    spark
      .sql("""
            |SELECT
            |   ts_explode(
            |     ts_map(
            |       ts,
            |       ts_exp_divide(
            |         ts_exp_subtract(ts_exp_id(), ts_avg(ts)),
            |         ts_sd(ts)
            |       )
            |     )
            |   ) as (tt,value)
            |FROM (SELECT time_series(_1,_2) as ts from table)
            |""".stripMargin)
      .select("value")
      .show()

    // Does the same standardisation through ts_zscore, but collects the result to the driver as
    // rows instead of showing it.
    val b = spark
      .sql("""
            |SELECT
            |   ts_explode(
            |     ts_zscore(
            |       ts,
            |       ts_avg(ts),
            |       ts_sd(ts)
            |     )
            |   ) as (tt,value)
            |FROM (SELECT time_series(_1,_2) as ts from table)
            |""".stripMargin)
      .select("value")
      .collect()

    // The self join pairs each value with itself, and index 0 takes the first of the pair, so time
    // 3 with 8.0 becomes 508.0.
    spark
      .sql("""
        |SELECT
        |   ts_explode(
        |     ts_map(
        |       ts_inner_join(ts,ts),
        |       ts_exp_add(ts_exp_id_index(0),500.0)
        |     )
        |   ) as (tt,value)
        |FROM (SELECT time_series(_1,_2) as ts from table)
        |""".stripMargin)
      .show()

    // There is no explode here, so one row shows the whole mapped series; only 8.0, 10.0 and
    // 100000.0 exceed 2.0.
    spark
      .sql("""
        |SELECT
        |     ts_map(
        |       ts,
        |       ts_exp_gt(ts_exp_id(), 2.0)
        |     )
        |FROM (SELECT time_series(_1,_2) as ts from table)
        |""".stripMargin)
      .show()

  }
}
