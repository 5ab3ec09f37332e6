package com.ibm.research.st.spark.sql;

import org.apache.spark.sql._

import scala.collection.mutable.ArrayBuffer

@throws[Exception]
object SpatiotemporalJoinScala {

  @throws[Exception]
  def join(spark: SparkSession, df1: Dataset[Row], df2: Dataset[Row], locationBitDepth: Int, locationDistance: Double, timeBitDepth: Int, timeDistance: Long, df1GeometryColumnName: String,
           df1startTimeColumnName: String, df1endTimeColumnName: String, df1PrimaryKeys: Array[String], df2GeometryColumnName: String, df2startTimeColumnName: String, df2endTimeColumnName: String,
           df2PrimaryKeys: Array[String], geohashColumnName: String, locationDistanceColumnName: String, timehashColumnName: String, timeDistanceColumnName: String): Dataset[Row] = {
    // The fuzzy join keeps only pairs that share a geohash and a timehash cell. The filters below
    // then apply the exact distances.
    val fuzzyJoinedDf = fuzzyJoin(spark, df1, df2, locationBitDepth, locationDistance, timeBitDepth, timeDistance, df1GeometryColumnName, df1startTimeColumnName,
      df1endTimeColumnName, df1PrimaryKeys, df2GeometryColumnName, df2startTimeColumnName, df2endTimeColumnName, df2PrimaryKeys, geohashColumnName, timehashColumnName)

    // Now let's first check if the records are within timeDistance
    var withTimeDist: Dataset[Row] = null

    // When an end column is null, its start column is passed twice, so the record is treated as a
    // zero-length time range.
    if (df1endTimeColumnName == null) {
      if (df2endTimeColumnName == null) {
        withTimeDist = fuzzyJoinedDf.withColumn(timeDistanceColumnName, functions.callUDF("ST_RangeDiff",
          fuzzyJoinedDf.col(df1startTimeColumnName), fuzzyJoinedDf.col(df1startTimeColumnName),
          fuzzyJoinedDf.col(df2startTimeColumnName), fuzzyJoinedDf.col(df2startTimeColumnName)))
      } else {
        withTimeDist = fuzzyJoinedDf.withColumn(timeDistanceColumnName, functions.callUDF("ST_RangeDiff",
          fuzzyJoinedDf.col(df1startTimeColumnName), fuzzyJoinedDf.col(df1startTimeColumnName),
          fuzzyJoinedDf.col(df2startTimeColumnName), fuzzyJoinedDf.col(df2endTimeColumnName)))
      }
    } else {
      if (df2endTimeColumnName == null) {
        withTimeDist = fuzzyJoinedDf.withColumn(timeDistanceColumnName, functions.callUDF("ST_RangeDiff",
          fuzzyJoinedDf.col(df1startTimeColumnName), fuzzyJoinedDf.col(df1endTimeColumnName),
          fuzzyJoinedDf.col(df2startTimeColumnName), fuzzyJoinedDf.col(df2startTimeColumnName)))
      } else {
        withTimeDist = fuzzyJoinedDf.withColumn(timeDistanceColumnName, functions.callUDF("ST_RangeDiff",
          fuzzyJoinedDf.col(df1startTimeColumnName), fuzzyJoinedDf.col(df1endTimeColumnName),
          fuzzyJoinedDf.col(df2startTimeColumnName), fuzzyJoinedDf.col(df2endTimeColumnName)))
      }
    }
    // The filter is a SQL expression built from a string, so timeDistanceColumnName must parse as
    // a plain column reference.
    val withinTimeDist = withTimeDist.filter(timeDistanceColumnName + "<=" + timeDistance);

    // Next let's filter out the records that are withing locationDistance
    val withLocationDist = withinTimeDist.withColumn(locationDistanceColumnName, functions.callUDF("ST_DISTANCE",
      fuzzyJoinedDf.col(df1GeometryColumnName), fuzzyJoinedDf.col(df2GeometryColumnName)));

    // The distance is compared in whatever units ST_DISTANCE returns, so locationDistance must use
    // those same units.
    val withinLocationDist = withLocationDist.filter(locationDistanceColumnName + " <= " + locationDistance);

    withinLocationDist
  }

  @throws[Exception]
  def fuzzyJoin(spark: SparkSession, df1: Dataset[Row], df2: Dataset[Row], locationBitDepth: Int, locationDistance: Double, timeBitDepth: Int, timeDistance: Long, df1GeometryColumName: String,
                df1StartTimeColumnName: String, df1EndTimeColumnName: String, df1PrimaryKeys: Array[String], df2GeometryColumnName: String, df2StartTimeColumnName: String, df2EndTimeColumnName: String,
                df2PrimaryKeys: Array[String], geohashColumnName: String, timehashColumnName: String): Dataset[Row] = {
    // Lets first append geohash and timehash to the dataframes.
    val dfg1 = SpatialUtils.expandWithGeohash(spark, df1, locationBitDepth, df1GeometryColumName, geohashColumnName, locationDistance )
    // Only df1 is hashed with locationDistance, and only df1 is hashed with timeDistance below.
    // Swapping the inputs changes which side gets the distance.
    val dfg2 = SpatialUtils.expandWithGeohash(spark, df2, locationBitDepth, df2GeometryColumnName, geohashColumnName)

    val dfgt1 = SpatialUtils.expandWithTimehash(spark, dfg1, timeBitDepth, df1StartTimeColumnName, df1EndTimeColumnName, timehashColumnName, timeDistance)
    val dfgt2 = SpatialUtils.expandWithTimehash(spark, dfg2, timeBitDepth, df2StartTimeColumnName, df2EndTimeColumnName, timehashColumnName)

    val columnsForJoin = new ArrayBuffer[String]
    columnsForJoin += geohashColumnName
    columnsForJoin += timehashColumnName
    val colSeq = columnsForJoin.toSeq
    // Joining on column names keeps one copy of each hash column in the output.
    val joinedFrame = dfgt1.join(dfgt2, colSeq);

    // Now some of the primary keys from df1 might have multiple records matching the primary keys in df1.
    // Same is true for df2. Why? It is possible that the record in df1 can map to multiple geohashes and timehashes and so can for df2
    // leading to multiple duplicates. Let's get rid of those duplicates by doing a drop duplicates on primary keys from df1 and df2
    var colNames = new ArrayBuffer[String]
    // Every key name must resolve to a single column in the joined frame. A name present in both
    // inputs would be ambiguous.
    colNames = (colNames ++ df1PrimaryKeys) ++ df2PrimaryKeys

    // The dedup keys leave the hash columns out, so a pair sharing several cells is kept once.
    val dedupFrame = joinedFrame.dropDuplicates(colNames).drop(geohashColumnName).drop(timehashColumnName)
    dedupFrame
  }
}
