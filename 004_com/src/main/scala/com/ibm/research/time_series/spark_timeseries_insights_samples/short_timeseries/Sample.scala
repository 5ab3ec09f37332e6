/*
 * Finds which other metrics are abnormal shortly before spikes in system CPU for each asset and
 * host, then mines frequent item sets from those patterns. Three CSV exports are loaded as SQL
 * views, and each metric becomes its own time series table keyed by asset and host. One SQL chain
 * resamples, aligns and z-scores the metrics, cuts a 30-minute window before each anchor spike and
 * labels every point by deviation band. The rows then become an RDD of item series, which is
 * filtered and deduplicated to the abnormal items before mining.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.ml.scala_api.itemset_mining.functions.ItemSetMatchers
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_ml.itemset_mining.FrequentItemSetMining
import com.ibm.research.time_series.spark_timeseries_sql.utils.api.java.TimeSeriesDataFrame
import org.apache.log4j.{Level, Logger}
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.types._

import scala.collection.mutable.ArrayBuffer

object Sample {

  def main(args: Array[String]) {
    val session = SparkSession.builder
      .master("local[*]")
      .appName("try")
      .config("spark.driver.memory", "10g")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    // Spark and Akka logging is switched off so that only the printed tables, series and model
    // reach the console.
    Logger.getLogger("org").setLevel(Level.OFF)
    Logger.getLogger("akka").setLevel(Level.OFF)

    // This must run before any query below, because TS_TIMESTAMP and the other TS_ functions are
    // not Spark built-ins and the SQL would not resolve without them.
    SqlTimeSeries.register(session)

    session.read
      .option("inferSchema", "true")
      .option("header", "true")
      .csv("/Users/sample-user/Documents/work/time-series/data/SPIDER-AI/DataSet/11203-PRD/outputOSData_2018-12-19to2019-01-23.csv")
      .createOrReplaceTempView("os_raw")

    session.read
      .option("inferSchema", "true")
      .option("header", "true")
      .csv("/Users/sample-user/Documents/work/time-series/data/SPIDER-AI/DataSet/11203-PRD/outputJVMData_2018-12-19to2019-01-23.csv")
      .createOrReplaceTempView("jvm_raw")

    session.read
      .option("inferSchema", "true")
      .option("header", "true")
      .csv("/Users/sample-user/Documents/work/time-series/data/SPIDER-AI/DataSet/11203-PRD/outputIOPSData_2018-12-19to2019-01-23.csv")
      .createOrReplaceTempView("iops_raw")

    // create initial dataframes from csv files
    val os_df = session.sql("SELECT " +
      "concat(AssetNum, '_', Host) as key, " +
      "TS_TIMESTAMP(TimeRange) as timestamp, " +
      "`CPU-TOTAL` as cpu_total, " +
      "`MEM-USEDPERCENT` as mem_used, " +
      "`CPU-USER` as cpu_user, " +
      "`CPU-SYSTEM` as cpu_system " +
      "from os_raw")
    // Only the key, timestamp and iops_read_time columns are taken from the IOPS export; its key
    // is built the same way as the OS key so that the inner joins below can match them.
    val iops_df = session.sql("SELECT " +
      "concat(AssetNum, '_', Host) as key, " +
      "TS_TIMESTAMP(TimeRange) as timestamp, " +
      "iops_read_time " +
      "FROM iops_raw")

    // create a time series table per metric
    TimeSeriesDataFrame.create(os_df, "key", "timestamp", "cpu_total")
      .createOrReplaceTempView("os_cpu_ts_table")
    // Each table gets a series column named after its metric with _time_series appended, such as
    // mem_used_time_series; the SQL below depends on these names.
    TimeSeriesDataFrame.create(os_df, "key", "timestamp", "mem_used")
      .createOrReplaceTempView("os_mem_ts_table")
    TimeSeriesDataFrame.create(os_df, "key", "timestamp", "cpu_user")
      .createOrReplaceTempView("os_cpu_user_ts_table")
    TimeSeriesDataFrame.create(os_df, "key", "timestamp", "cpu_system")
      .createOrReplaceTempView("os_cpu_system_ts_table")
    TimeSeriesDataFrame.create(iops_df, "key", "timestamp", "iops_read_time")
      .createOrReplaceTempView("iops_ts_table")

    // This prints a per-key summary of the raw IOPS series, as a check before resampling.
    session.sql("SELECT key, TS_DESCRIBE(iops_read_time_time_series) from iops_ts_table").show()

    // Setting sigmaThreshold to 2.5 puts the HIGH and LOW bands beyond 2.5 standard deviations and
    // the INTENSE bands beyond 2.5 * 1.5 = 3.75. An anchorIndex of 3 selects cpu_system, which is
    // both the vector slot in the SQL and the item position in the filter below.
    val numMinutes = 5
    val sigmaThreshold = 2.5
    val anchorIndex = 3
    val leftWindow = 30
    val rightWindow = 0
    val emptyArray = Array[String]()

    // Inner joins drop any key that lacks one of the five metrics. Each series averages duplicate
    // timestamps, averages 5-minute segments and fills gaps by spline. IOPS is then re-aligned
    // onto the cpu_total timeline, and every metric is z-scored against its own mean and
    // deviation. The vector order cpu_total, mem_used, cpu_user, cpu_system, iops_read_time fixes
    // metric[0] to metric[4]. Each segment reaches 30 minutes back from an anchor point, and
    // key_ts concatenates key with the segment's first timestamp, so each segment is its own
    // series. The CASE tests the intense bands first: z = 4.0 yields INTENSE-HIGH, whereas testing
    // the HIGH band first would have labeled it HIGH.
    val df = session.sql(
      s"""
        |with
        |    all_ts_table AS (SELECT
        |                        os_cpu_ts_table.key,
        |                        TS_FILLNA(TS_SEG_AVG(TS_SEGMENT_BY_TIME(TS_COMBINE_DUPLICATE_TIMESTAMPS(cpu_total_time_series, TS_COMBINER_AVG()), TS_MINUTES(${numMinutes}), TS_MINUTES(${numMinutes}))), TS_INTERPOLATOR_SPLINE(0.0, 3, 3)) as cpu_total_ts,
        |                        TS_FILLNA(TS_SEG_AVG(TS_SEGMENT_BY_TIME(TS_COMBINE_DUPLICATE_TIMESTAMPS(mem_used_time_series, TS_COMBINER_AVG()), TS_MINUTES(${numMinutes}), TS_MINUTES(${numMinutes}))), TS_INTERPOLATOR_SPLINE(0.0, 3, 3)) as mem_used_ts,
        |                        TS_FILLNA(TS_SEG_AVG(TS_SEGMENT_BY_TIME(TS_COMBINE_DUPLICATE_TIMESTAMPS(cpu_user_time_series, TS_COMBINER_AVG()), TS_MINUTES(${numMinutes}), TS_MINUTES(${numMinutes}))), TS_INTERPOLATOR_SPLINE(0.0, 3, 3)) as cpu_user_ts,
        |                        TS_FILLNA(TS_SEG_AVG(TS_SEGMENT_BY_TIME(TS_COMBINE_DUPLICATE_TIMESTAMPS(cpu_system_time_series, TS_COMBINER_AVG()), TS_MINUTES(${numMinutes}), TS_MINUTES(${numMinutes}))), TS_INTERPOLATOR_SPLINE(0.0, 3, 3)) as cpu_system_ts,
        |                        TS_FILLNA(TS_SEG_AVG(TS_SEGMENT_BY_TIME(TS_COMBINE_DUPLICATE_TIMESTAMPS(iops_read_time_time_series, TS_COMBINER_AVG()), TS_MINUTES(${numMinutes}), TS_MINUTES(${numMinutes}))), TS_INTERPOLATOR_SPLINE(0.0, 3, 3)) as iops_read_time_ts
        |                     FROM os_cpu_ts_table
        |                     INNER JOIN os_mem_ts_table
        |                     ON os_cpu_ts_table.key=os_mem_ts_table.key
        |                     INNER JOIN os_cpu_user_ts_table
        |                     ON os_cpu_ts_table.key=os_cpu_user_ts_table.key
        |                     INNER JOIN os_cpu_system_ts_table
        |                     ON os_cpu_ts_table.key=os_cpu_system_ts_table.key
        |                     INNER JOIN iops_ts_table
        |                     ON os_cpu_ts_table.key=iops_ts_table.key),
        |    joined_ts_table AS (SELECT
        |                           key,
        |                           cpu_total_ts,
        |                           mem_used_ts,
        |                           cpu_user_ts,
        |                           cpu_system_ts,
        |                           TS_TAKE_INDEX(TS_LEFT_JOIN(cpu_total_ts, iops_read_time_ts, TS_INTERPOLATOR_SPLINE(0.0, 3, 3)), 1) as iops_read_time_ts
        |                        FROM all_ts_table),
        |    norm_ts_table AS (SELECT
        |                         key,
        |                         TS_ZSCORE(cpu_total_ts, TS_AVG(cpu_total_ts), TS_SD(cpu_total_ts)) as cpu_total_ts,
        |                         TS_ZSCORE(mem_used_ts, TS_AVG(mem_used_ts), TS_SD(mem_used_ts)) as mem_used_ts,
        |                         TS_ZSCORE(cpu_user_ts, TS_AVG(cpu_user_ts), TS_SD(cpu_user_ts)) as cpu_user_ts,
        |                         TS_ZSCORE(cpu_system_ts, TS_AVG(cpu_system_ts), TS_SD(cpu_system_ts)) as cpu_system_ts,
        |                         TS_ZSCORE(iops_read_time_ts, TS_AVG(iops_read_time_ts), TS_SD(iops_read_time_ts)) as iops_read_time_ts
        |                      FROM joined_ts_table),
        |    metric_norm_ts_table AS (SELECT
        |                                key,
        |                                TS_VECTOR5(cpu_total_ts,mem_used_ts,cpu_user_ts,cpu_system_ts,iops_read_time_ts) as metric_ts
        |                             FROM norm_ts_table),
        |    anchor_ts_table AS (SELECT
        |                           key,
        |                           TS_SEGMENT_BY_ANCHOR(
        |                                metric_ts,
        |                                TS_ANCHOR_INDEX(TS_ANCHOR_GT(${sigmaThreshold}), ${anchorIndex}),
        |                                TS_MINUTES(${leftWindow}),
        |                                TS_MINUTES(${rightWindow})
        |                           ) as anchor_metric_ts
        |                        FROM metric_norm_ts_table),
        |    flatten_ts_table AS (SELECT
        |                            key,
        |                            TS_FLATTEN(anchor_metric_ts) as (first_timestamp, seg_index, metric_ts)
        |                        FROM anchor_ts_table),
        |    explode_ts_table AS (SELECT
        |                            key,
        |                            first_timestamp,
        |                            TS_DA_EXPLODE(metric_ts) as (timestamp, metric)
        |                         FROM flatten_ts_table)
        |SELECT
        |    concat(key, first_timestamp) as key_ts,
        |    key,
        |    timestamp,
        |    case when metric[0] > ${sigmaThreshold * 1.5} then 'INTENSE-HIGH' when metric[0] < -${sigmaThreshold * 1.5} then 'INTENSE-LOW' when metric[0] > ${sigmaThreshold} then 'HIGH' when metric[0] < -${sigmaThreshold} then 'LOW' else 'NORMAL' end as cpu_total_cat,
        |    case when metric[1] > ${sigmaThreshold * 1.5} then 'INTENSE-HIGH' when metric[1] < -${sigmaThreshold * 1.5} then 'INTENSE-LOW' when metric[1] > ${sigmaThreshold} then 'HIGH' when metric[1] < -${sigmaThreshold} then 'LOW' else 'NORMAL' end as mem_used_cat,
        |    case when metric[2] > ${sigmaThreshold * 1.5} then 'INTENSE-HIGH' when metric[2] < -${sigmaThreshold * 1.5} then 'INTENSE-LOW' when metric[2] > ${sigmaThreshold} then 'HIGH' when metric[2] < -${sigmaThreshold} then 'LOW' else 'NORMAL' end as cpu_user_cat,
        |    case when metric[3] > ${sigmaThreshold * 1.5} then 'INTENSE-HIGH' when metric[3] < -${sigmaThreshold * 1.5} then 'INTENSE-LOW' when metric[3] > ${sigmaThreshold} then 'HIGH' when metric[3] < -${sigmaThreshold} then 'LOW' else 'NORMAL' end as cpu_system_cat,
        |    case when metric[4] > ${sigmaThreshold * 1.5} then 'INTENSE-HIGH' when metric[4] < -${sigmaThreshold * 1.5} then 'INTENSE-LOW' when metric[4] > ${sigmaThreshold} then 'HIGH' when metric[4] < -${sigmaThreshold} then 'LOW' else 'NORMAL' end as iops_read_time_cat
        |from explode_ts_table
      """.stripMargin)

    // Every row becomes one observation in the series for its segment, holding five
    // "metric=category" strings in the same order as the vector.
    val tsRDD = TimeSeriesRDD.fromObservations(
      df.rdd.map(r => {
        (r.getAs[String]("key_ts"),
        Observation(
          r.getAs[Long]("timestamp"),
          Array(
            s"cpu_total_cat=${r.getAs[String]("cpu_total_cat")}",
            s"mem_used_cat=${r.getAs[String]("mem_used_cat")}",
            s"cpu_user_cat=${r.getAs[String]("cpu_user_cat")}",
            s"cpu_system_cat=${r.getAs[String]("cpu_system_cat")}",
            s"iops_read_time_cat=${r.getAs[String]("iops_read_time_cat")}"
          )
        ))
      })
    )
        // keep series whose first HIGH value on the anchor metric is their last observation
        .filterSeries(s => {
          // contains("HIGH") matches both HIGH and INTENSE-HIGH at item 3, which is
          // "cpu_system_cat=...".
          val optO = s.find(o => o.getValue()(anchorIndex).contains("HIGH"))
          // A segment spanning ticks t1 to t7 with its only cpu_system HIGH at t7 is kept; one
          // with a HIGH at t4 as well is dropped, since t4 is found first. Segments with no HIGH
          // at all are dropped too.
          if (optO.isDefined)
            optO.get.timeTick == s.last.timeTick
          else
            false
        })
        // keep each distinct non-normal item once
        .mapSeries(s => {
          // Each observation's item array is flattened into one observation per item, all sharing
          // the same tick. NORMAL items are removed, and so are all cpu_system items, because the
          // anchor metric is already implied by the filter above.
          val allAnoms = s.toTimeSeries.flatMap(o => o)
            .filter(o => !(o.contains("NORMAL") || o.contains("cpu_system_cat")))
            .collect()

          val observations = new ArrayBuffer[Observation[String]]()
          // Only the first occurrence of each item value is kept, in the order returned by
          // collect. For example, cpu_total_cat=HIGH at t2 and again at t5 keeps only the t2
          // observation.
          allAnoms.foreach(o => {
            if (!observations.exists(_.value == o.value))
              observations += o
          })
          Observations(observations)
        })
      .filterSeries(!_.isEmpty)

    // This collects every remaining segment to the driver for printing, so its memory use grows
    // with the number of segments.
    println(MultiTimeSeries(tsRDD.collectAsMap().mapValues(_.toTimeSeries)).mts.toString)

    // Mining runs over the filtered segments with a support threshold of 0.001 and a subset item
    // matcher.
    val model = FrequentItemSetMining.train(tsRDD, 0.001, ItemSetMatchers.subset())
    print(model)
  }
}
