package com.ibm.research.st.spark.sql

import com.ibm.research.st.STException
import org.apache.spark.sql.functions.callUDF
import org.apache.spark.sql.{DataFrame, Row, SparkSession}

import scala.collection.mutable

/**
  * Performs a beyond-the-clock temporal join on two point process datasets.

  */
object TemporalJoinScala {

  /** Perform an INNER join of two point process datasets I and J having start and end times
    * {(t_i, s_i, e_i)} and {(t_j, s_j, e_j)}:
    *   (1) the first dataset will be time shifted using the time shift parameter
    *   (2) datasets will expanded according to the time window
    *   (3) the two datasets will be joined on temporal and other columns of equality:

    * @param ctx  a valid Spark session
    * @param df1  the first dataframe
    * @param df2  the second dataframes
    * @param timeBitDepth the bit depth at which time is aggregated
    * @param timeShift the time shift (same units as timeBitDepth)
    * @param timeWindow the time window (same units as timeBitDepth)
    * @param df1startTimeColumnName name of the start time column in df1
    * @param df1endTimeColumnName name of the end time column in df1 (if null, point data assumed)
    * @param df1primaryKeys names of the primary key columns in df1
    * @param df2primaryKeys names of the primary key columns in df2
    * @param joinColumns names of other columns to join on (equality)
    * @param df2startTimeColumnName name of the start time column in df2
    * @param df2endTimeColumnName name of the end time column in df2 (if null, point data assumed)
    * @param timehashColumnName name of the time hash column to use
    * @param timeDistanceColumnName name of column recording distance between two temporal events
    * @return the joined dataframe with columns from df1 + df2 + timeDistanceColumnName for the distance between events
    *
    * A value of timeDistanceColumnName in the output that is <= timeWindow indicates that an event joined.
    *
    */
  @throws(classOf[STException])
  def join(ctx: SparkSession,
           df1: DataFrame, df2: DataFrame,
           timeBitDepth: Int,
           timeShift: Long, timeWindow: Long,
           df1startTimeColumnName: String, df1endTimeColumnName: String, df1primaryKeys: Array[String],
           df2primaryKeys: Array[String], joinColumns: Array[String], df2startTimeColumnName: String, df2endTimeColumnName: String,
           timehashColumnName: String, timeDistanceColumnName: String): DataFrame = {
    // innerFuzzyJoin returns df1 times still shifted, so the range difference below is measured
    // against the shifted times and the shift is undone only afterwards.
    val fuzzyJoinedDf = innerFuzzyJoin(ctx, df1, df2, timeBitDepth, timeShift, timeWindow, df1startTimeColumnName, df1endTimeColumnName, df1primaryKeys, df2primaryKeys, joinColumns, df2startTimeColumnName, df2endTimeColumnName, timehashColumnName)
    // A null end column means point data, so the start time serves as both ends and gives a
    // zero-length range.
    val _df1endTimeColumnName = df1endTimeColumnName match {
      case null => df1startTimeColumnName
      case _ => df1endTimeColumnName
    }
    val _df2endTimeColumnName = df2endTimeColumnName match {
      case null => df2startTimeColumnName
      case _ => df2endTimeColumnName
    }
    // ST_RangeDiff is looked up by name and must be registered on the session, or analysis fails.
    val withTimeDistCol = fuzzyJoinedDf.withColumn(timeDistanceColumnName, callUDF("ST_RangeDiff",fuzzyJoinedDf.col(df1startTimeColumnName), fuzzyJoinedDf.col(_df1endTimeColumnName),fuzzyJoinedDf.col(df2startTimeColumnName),fuzzyJoinedDf.col(_df2endTimeColumnName)))
    // Timehash buckets can over-match, so this keeps only pairs whose range difference is at most
    // timeWindow.
    val withinTimeWindow = withTimeDistCol.filter(s"$timeDistanceColumnName<=$timeWindow")
    // Shifting by -timeShift restores df1 times. A shift of 1000 moves a start of 5000 to 6000,
    // and this brings it back to 5000.
    val unshiftDf = shiftTime(ctx, withinTimeWindow, df1startTimeColumnName, df1endTimeColumnName, -timeShift)
    return unshiftDf
  }

  /**
    * Performs an "equi" fuzzy join so that temporal events within the requested window will be matched.
    *
    * Time is shifted according to the timeShift parameter.
    * It is then quantized at timeBitDepth.
    * Each observation will then be sent to multiple timehash buckets based on the allowed window.
    * An "equi" join is performed on timehashes and any user requested columns.
    * Finally, time is shifted back.
    *
    * @param ctx a valid Spark session
    * @param df1  the first dataframe
    * @param df2  the second dataframes
    * @param timeBitDepth the bit depth at which time is aggregated
    * @param timeShift the time shift (same units as timeBitDepth)
    * @param timeWindow the time window (same units as timeBitDepth)
    * @param df1startTimeColumnName name of the start time column in df1
    * @param df1endTimeColumnName name of the end time column in df1 (if null, point data assumed)
    * @param df1primaryKeys names of the primary key columns in df1
    * @param df2primaryKeys names of the primary key columns in df2
    * @param joinColumns names of other columns to join on (equality)
    * @param df2startTimeColumnName name of the start time column in df2
    * @param df2endTimeColumnName name of the end time column in df2 (if null, point data assumed)
    * @param timehashColumnName name of the time hash columns to use
    * @return the joined dataframe with columns from df1 + df2
    *
    */
  @throws(classOf[STException])
  def fuzzyJoin(ctx: SparkSession,
                df1: DataFrame, df2: DataFrame,
                timeBitDepth: Int,
                timeShift: Long, timeWindow: Long,
                df1startTimeColumnName: String, df1endTimeColumnName: String, df1primaryKeys: Array[String],
                df2primaryKeys: Array[String], joinColumns: Array[String], df2startTimeColumnName: String, df2endTimeColumnName: String,
                timehashColumnName: String): DataFrame = {
    // Unlike join, no range-difference filter is applied here, so every pair that shares a
    // timehash is kept.
    val dedupFrame = innerFuzzyJoin(ctx, df1, df2, timeBitDepth, timeShift, timeWindow, df1startTimeColumnName, df1endTimeColumnName, df1primaryKeys, df2primaryKeys, joinColumns, df2startTimeColumnName, df2endTimeColumnName, timehashColumnName)
    val unshiftDf = shiftTime(ctx, dedupFrame, df1startTimeColumnName, df1endTimeColumnName, -timeShift)
    return unshiftDf
  }

  @throws(classOf[STException])
  def innerFuzzyJoin(ctx: SparkSession, df1: DataFrame, df2: DataFrame, timeBitDepth: Int, timeShift: Long, timeWindow: Long, df1startTimeColumnName: String, df1endTimeColumnName: String, df1primaryKeys: Array[String], df2primaryKeys: Array[String], joinColumns: Array[String], df2startTimeColumnName: String, df2endTimeColumnName: String, timehashColumnName: String): DataFrame = {
    // Only df1 is shifted and widened by timeWindow. df2 is expanded from its own times alone, so
    // the window is counted once.
    val shiftDf = shiftTime(ctx, df1, df1startTimeColumnName, df1endTimeColumnName, timeShift)
    val df1Expanded = SpatialUtils.expandWithTimehash(ctx, shiftDf, timeBitDepth, df1startTimeColumnName, df1endTimeColumnName, timehashColumnName, timeWindow)
    val df2Expanded = SpatialUtils.expandWithTimehash(ctx, df2, timeBitDepth, df2startTimeColumnName, df2endTimeColumnName, timehashColumnName)
    var columnsForJoin = new mutable.ArrayBuffer[String]()
    columnsForJoin += timehashColumnName
    // Joining on a Seq of names keeps one copy of each join column in the output.
    columnsForJoin = columnsForJoin ++ joinColumns
    val colSeq = columnsForJoin.toSeq
    val fuzzyJoinedDf = df1Expanded.join(df2Expanded, colSeq)
    val dedupCols  = df1primaryKeys ++ df2primaryKeys
    // A pair that shares several timehashes appears once per shared bucket. Deduplicating on both
    // key sets keeps one row per pair before the timehash column is dropped.
    val dedupFrame = fuzzyJoinedDf.dropDuplicates(dedupCols).drop(timehashColumnName)
    return dedupFrame
  }

  /**
   * The time columns must hold non-null longs, because getLong is used on them. A null end column
   * name leaves only the start shifted.
   */
  def shiftTime(ctx: SparkSession, df: DataFrame, startTimeColumnName: String, endTimeColumnName: String, timeShift: Long): DataFrame = {
    def shiftTimePerRow(t: Row): Row = {
      val a = t.toSeq.toArray
      val startIdx = t.fieldIndex(startTimeColumnName)
      val startts = t.getLong(startIdx)
      val shiftedStartTime = startts + timeShift
      a(startIdx) = shiftedStartTime
      if (endTimeColumnName != null) {
        val endIdx = t.fieldIndex(endTimeColumnName)
        val endts = t.getLong(endIdx)
        val shiftedEndTime = endts + timeShift
        a(endIdx) = shiftedEndTime
      }
      val newRow: Row = Row.fromSeq(a)
      return newRow
    }

    val rowRDD = df.rdd
    // The schema is reused as is, because only long values are replaced in place and field order
    // is kept.
    val schema = df.schema
    val timeShiftedRDD =
      rowRDD.map(r => shiftTimePerRow(r))
    // Apply the original schema to the shifted rows
    val dfr = ctx.createDataFrame(timeShiftedRDD, schema)
    return dfr
  }
}
