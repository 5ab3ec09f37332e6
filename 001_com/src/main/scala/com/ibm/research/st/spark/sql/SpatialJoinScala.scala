/*
 * Spatial joins of two DataFrames that all start from one candidate step. fuzzyJoin tags each row
 * of both frames with geohash cells through SpatialUtils.expandWithGeohash, inner-joins the two
 * frames on the cell column and keeps one row per pair of primary keys. withinDistanceJoin and
 * containsJoin filter those candidates with the ST_DISTANCE and ST_Contains SQL functions, which
 * must already be registered with the session. nearestJoin and fastNearestJoin group the
 * candidates by df1's primary keys, keep the closest pair for each key, and then add an
 * ST_DISTANCE column.
 */
package com.ibm.research.st.spark.sql

import com.ibm.research.st.datamodel.geometry.ellipsoidal.{IGeometryEG, IMultiLineStringEG, IPointEG}

import org.apache.spark.sql.functions._
import org.apache.spark.sql.{DataFrame, Row, SparkSession}

@throws[Exception]
object SpatialJoinScala {
  def withinDistanceJoin(spark: SparkSession, df1: DataFrame, df2: DataFrame, bitDepth: Int,
                                 distance: Double, df1GeometryColumnName: String, df1PrimaryKeys: Array[String],
                                 df2GeometryColumnName: String, df2PrimaryKeys: Array[String],
                                 geohashColumnName: String, distanceColumnName: String): DataFrame = {
    val fuzzyJoinedDf = fuzzyJoin(spark,df1,df2,bitDepth,distance,df1GeometryColumnName,df1PrimaryKeys,
      df2GeometryColumnName,df2PrimaryKeys,geohashColumnName)
    // The distance is computed only for candidate pairs that share a geohash cell, so a pair whose
    // geometries never share a cell is missing from the result even if it lies within range.
    val withDist = fuzzyJoinedDf.withColumn(distanceColumnName,callUDF("ST_DISTANCE",
      fuzzyJoinedDf.col(df1GeometryColumnName),fuzzyJoinedDf.col(df2GeometryColumnName)))
    // The filter is a SQL expression string, so distanceColumnName must parse as a column
    // reference. For example, "dist <= 500.0" keeps a pair exactly at 500.
    withDist.filter(distanceColumnName + " <= " + distance)
  }

  def containsJoin(spark: SparkSession, df1: DataFrame, df2: DataFrame, bitDepth: Int,
                   df1GeometryColumnName: String, df1PrimaryKeys: Array[String],
                   df2GeometryColumnName: String, df2PrimaryKeys: Array[String],
                   geohashColumnName: String, tempTableName: String): DataFrame = {
    // Distance 0 is passed on to fuzzyJoin, where it becomes the distance argument of the first
    // side's geohash expansion.
    val fuzzyJoinedDf = fuzzyJoin(spark,df1,df2,bitDepth,0,df1GeometryColumnName,df1PrimaryKeys,
      df2GeometryColumnName,df2PrimaryKeys,geohashColumnName)
    // This replaces any existing view with the same name. The query below pastes the column names
    // in unquoted, and the df1 geometry is the container argument of ST_Contains.
    fuzzyJoinedDf.createOrReplaceTempView(tempTableName)
    val containedDf = spark.sql("SELECT * FROM " + tempTableName + " WHERE ST_Contains(" + df1GeometryColumnName + ", " +
      df2GeometryColumnName + ")")
    containedDf
  }

  @throws[Exception]
  def nearestJoin(spark: SparkSession, df1: DataFrame, df2: DataFrame, distance: Double, bitDepth: Int,
                          df1GeometryColumnName: String, df1PrimaryKeys: Array[String],
                          df2GeometryColumnName: String, df2PrimaryKeys: Array[String],
                          geohashColumnName: String, distanceColumnName: String): DataFrame = {
    @throws[Exception]
    def mapToPair(t: Row): (List[Any], Row) = {
      var primaryKeys = scala.collection.mutable.ListBuffer[Any]()
      for (i <- 0 until df1PrimaryKeys.size) {
        primaryKeys += t.getAs(df1PrimaryKeys(i))
      }

      (primaryKeys.toList, t)
    }

    // This keeps the row with the smaller distance between its df1 and df2 geometries. On a tie
    // the strict comparison returns v2, so which row wins can depend on how Spark orders the
    // reduction.
    def nearest(v1: Row, v2: Row): Row = {
      // Since we will always compute distance between geom1 and geom2, get those first
      val r1geom1 = v1.getAs[IGeometryEG](df1GeometryColumnName)
      val r1geom2 = v1.getAs[IGeometryEG](df2GeometryColumnName)
      val r2geom1 = v2.getAs[IGeometryEG](df1GeometryColumnName)
      val r2geom2 = v2.getAs[IGeometryEG](df2GeometryColumnName)

      val dist1 = r1geom1.distance(r1geom2)
      val dist2 = r2geom1.distance(r2geom2)

      if(dist1 < dist2) v1 else v2
    }

    val fuzzyJoinedDf = fuzzyJoin(spark,df1,df2,bitDepth,distance,df1GeometryColumnName,df1PrimaryKeys,
      df2GeometryColumnName,df2PrimaryKeys,geohashColumnName)
    // Create (K, V) pair RDD where K is list of primary keys from first dataframe, and V is the row itself
    val rowPairRDD = fuzzyJoinedDf.rdd.map{t =>
      mapToPair(t)
    }
    // reduceByKey using the K, V pair RDD and a reduce function, which computes nearest by comparing geometries
    val nearestNeighbor = rowPairRDD.reduceByKey( (v1,v2) => {
      nearest(v1,v2)
    })
    // The reused schema matches because the surviving rows are the joined rows, unchanged.
    val nearestDf = spark.createDataFrame(nearestNeighbor.values,fuzzyJoinedDf.schema)
    // The distance is computed again here, because nearest returns only the winning row and not
    // the distance it used.
    nearestDf.withColumn(distanceColumnName,callUDF("ST_DISTANCE",
      nearestDf.col(df1GeometryColumnName),nearestDf.col(df2GeometryColumnName)))
  }

  @throws[Exception]
  def fastNearestJoin(spark: SparkSession, df1: DataFrame, df2: DataFrame, distance: Double, bitDepth: Int,
                  df1GeometryColumnName: String, df1PrimaryKeys: Array[String],
                  df2GeometryColumnName: String, df2PrimaryKeys: Array[String],
                  geohashColumnName: String, distanceColumnName: String): DataFrame = {
    @throws[Exception]
    def mapToPair(t: Row): (List[Any], Row) = {
      var primaryKeys = scala.collection.mutable.ListBuffer[Any]()
      for (i <- 0 until df1PrimaryKeys.size) {
        primaryKeys += t.getAs(df1PrimaryKeys(i))
      }

      (primaryKeys.toList, t)
    }

    def nearest(v1: Row, v2: Row): Row = {
      // Since we will always compute distance between geom1 and geom2, get those first
      val r1geom1 = v1.getAs[IGeometryEG](df1GeometryColumnName)
      val r1geom2 = v1.getAs[IGeometryEG](df2GeometryColumnName)
      val r2geom1 = v2.getAs[IGeometryEG](df1GeometryColumnName)
      val r2geom2 = v2.getAs[IGeometryEG](df2GeometryColumnName)

      // A multi-line-string paired with a point, in either column order, is measured with the
      // planar helper, always passing the line first. Any other pair uses the geometry's own
      // distance.
      val dist1 = (r1geom1,r1geom2) match {
        case (line: IMultiLineStringEG, pt: IPointEG) =>
          SpatialUtils.computePlanarDistanceWithNoProjections(line, pt)
        case (pt: IPointEG, line: IMultiLineStringEG) =>
          SpatialUtils.computePlanarDistanceWithNoProjections(line, pt)
        case _ =>
          r1geom1.distance(r1geom2)

      }

      val dist2 = (r2geom1,r2geom2) match {
        case (line: IMultiLineStringEG, pt: IPointEG) =>
          SpatialUtils.computePlanarDistanceWithNoProjections(line, pt)
        case (pt: IPointEG, line: IMultiLineStringEG) =>
          SpatialUtils.computePlanarDistanceWithNoProjections(line, pt)
        case _ =>
          r2geom1.distance(r2geom2)

      }

      if(dist1 < dist2) v1 else v2
    }

    val fuzzyJoinedDf = fuzzyJoin(spark,df1,df2,bitDepth,distance,df1GeometryColumnName,df1PrimaryKeys,
      df2GeometryColumnName,df2PrimaryKeys,geohashColumnName)
    // Create (K, V) pair RDD where K is list of primary keys from first dataframe, and V is the row itself
    val rowPairRDD = fuzzyJoinedDf.rdd.map{t =>
      mapToPair(t)
    }
    // reduceByKey using the K, V pair RDD and a reduce function, which computes nearest by comparing geometries
    val nearestNeighbor = rowPairRDD.reduceByKey( (v1,v2) => {
      nearest(v1,v2)
    })
    val nearestDf = spark.createDataFrame(nearestNeighbor.values,fuzzyJoinedDf.schema)
    // The output column comes from ST_DISTANCE, so it may differ from the planar value used to
    // choose the winner.
    val withDist = nearestDf.withColumn(distanceColumnName,callUDF("ST_DISTANCE",
      nearestDf.col(df1GeometryColumnName),nearestDf.col(df2GeometryColumnName)))
    withDist
  }

  @throws[Exception]
  def fuzzyJoin(spark: SparkSession, df1: DataFrame, df2: DataFrame, bitDepth: Int, distance: Double,
                df1GeometryColumName: String, df1PrimaryKeys: Array[String],
                df2GeometryColumnName: String, df2PrimaryKeys: Array[String],
                geohashColumnName: String): DataFrame = {
    // Only df1's expansion receives the distance, so the search radius is applied on one side
    // only.
    val dfg1 = SpatialUtils.expandWithGeohash(spark,df1,bitDepth,df1GeometryColumName,geohashColumnName,distance)
    val dfg2 = SpatialUtils.expandWithGeohash(spark,df2,bitDepth,df2GeometryColumnName,geohashColumnName)

    // This is an inner join on the cell column, so rows with no shared cell drop out. Joining by
    // column name keeps a single copy of that column.
    val joinedFrame = dfg1.join(dfg2,geohashColumnName)
    val colNames: Array[String] = df1PrimaryKeys ++ df2PrimaryKeys
    // Rows with the same keys on both sides collapse to one, whatever cell they share. The cell column is
    // then dropped, so callers see only the input columns.
    val dedupFrame = joinedFrame.dropDuplicates(colNames).drop(geohashColumnName)
    dedupFrame
  }

}
