package com.ibm.research.st.spark.sql

import com.ibm.research.st.algorithms.hashing.eg.GeoHashEG
import com.ibm.research.st.algorithms.indexing.tessellation.TessellationIndexEG
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType
import org.apache.spark.rdd.RDD
import scala.collection.JavaConverters._

/**
 * Static helper class for constructing Distributed Spatial Indices from DataFrames
 */
object DistributedSpatialIndex {
  /**
   * Creates a Distributed Spatial Index
   *
   * @param spark     the current SparkSession
   * @param df        the DataFrame
   * @param geomCol   the name of the col containing the geometry, this colum must be of type IGeometryEG
   * @param bitDepth  the bitDepth to put the index into buckets
   * @param tileSize  the tilesize for the spatial index
   * 
   * @return a Distributed Spatial Index
   */
  def fromDataFrame(spark: SparkSession, df: DataFrame, geomCol: String, bitDepth: Int, tileSize: Double): DistributedSpatialIndex = {
    // Every column then serves as the duplicate key, so input rows that are equal in all columns
    // collapse into one result row.
    fromDataFrame(spark, df, geomCol, bitDepth, tileSize, df.columns)
  }

  /**
   * Creates a Distributed Spatial Index
   *
   * @param spark       the current SparkSession
   * @param df          the DataFrame
   * @param geomCol     the name of the col containing the geometry, this colum must be of type IGeometryEG
   * @param bitDepth    the bitDepth to put the index into buckets
   * @param tileSize    the tilesize for the spatial index
   * @param primaryKey  the primary key, used for removing duplicates
   * 
   * @return a Distributed Spatial Index
   */
  def fromDataFrame(spark: SparkSession, df: DataFrame, geomCol: String, bitDepth: Int, tileSize: Double, primaryKey: String): DistributedSpatialIndex = {
    fromDataFrame(spark, df, geomCol, bitDepth, tileSize, Seq(primaryKey))
  }

  /**
   * Creates a Distributed Spatial Index
   *
   * @param spark       the current SparkSession
   * @param df          the DataFrame
   * @param geomCol     the name of the col containing the geometry, this colum must be of type IGeometryEG
   * @param bitDepth    the bitDepth to put the index into buckets
   * @param tileSize    the tilesize for the spatial index
   * @param primaryKeys the primary keys, used for removing duplicates
   * 
   * @return a Distributed Spatial Index
   */                                                          
  def fromDataFrame(spark: SparkSession, df: DataFrame, geomCol: String, bitDepth: Int, tileSize: Double, primaryKeys: Seq[String]): DistributedSpatialIndex = {
    // Each row is paired with its geometry and repeated once per geohash cell that the geometry
    // covers. A row spanning several cells is therefore stored in several bucket indexes.
    val dsi = df.rdd.map(row => {
      val geom: IGeometryEG = try {
        row.getAs[IGeometryEG](geomCol)
      } catch {
        // getAs throws this when the column value is not an IGeometryEG.
        case e: ClassCastException => {
          throw new IllegalArgumentException(s"Geometry column $geomCol cannot be cast to IGeometryEG.")
        }
        // Row lookup by field name throws this when no column has that name.
        case e: IllegalArgumentException => {
          throw new IllegalArgumentException(s"Geometry column $geomCol does not exist.")
        }
      }
      ((geom, row), geom)
    })
    .flatMapValues[Long](geom => GeoHashEG.getInstance().geoHashCoverAtDepth(geom, bitDepth).asScala)
    .map(t => t.swap)
    .groupByKey()
    .mapValues(v => {
      // Every bucket's index is built over the same fixed box rather than over its own cell.
      val si = new TessellationIndexEG[Row](new BoundingBoxEG(-85, -180, 85, 180), tileSize)
      v.foreach(t => si.put(t._1, t._2))
      si
    })

    // Counting right after caching forces the index to be built now, so later queries reuse the
    // cached buckets. Geometry-column errors also surface here instead of at the first query.
    dsi.cache()
    dsi.count()

    // bitDepth is kept because queries must cover the search geometry at the same depth the rows
    // were bucketed at, or the bucket keys would not match.
    new DistributedSpatialIndex(spark, dsi, bitDepth, df.schema, primaryKeys)
  }
}

/**
 * A Distributed Spatial Index that supports operations to be done against a DataFrame relating to spatial intersection or
 * distance. 
 * 
 * @param spark       the current SparkSession
 * @param value       the RDD backing this Spatial Index
 * @param bitDepth    the bitDepth to put the index into buckets
 * @param schema      the schema of the DataFrame
 * @param primaryKeys the primary keys, used for removing duplicates
 */
class DistributedSpatialIndex(val spark: SparkSession, val value: RDD[(Long, TessellationIndexEG[Row])], val bitDepth: Int, val schema: StructType, val primaryKeys: Seq[String]) {
  private object Method extends Enumeration {
    type Method = Value
    val C, CC, CI, CIC, WD, WDC = Value
  }
  
  /**
   * Gets all rows where the indexed geometry contains the searchGeom
   * 
   * @param searchGeom  the geometry to search with
   * 
   * @return a DataFrame containing the results
   */
  def containing(searchGeom: IGeometryEG): DataFrame = {
    // The distance argument is ignored for non-distance methods, so 0 is passed.
    process(searchGeom, 0, Method.C)
  }

  /**
   * Gets all rows have indexed geometry that contains the searchGeom, no computational geometry is used
   * so the results may contain false positives
   * 
   * @param searchGeom  the geometry to search with
   * 
   * @return a DataFrame containing the results
   */
  def containingCandidates(searchGeom: IGeometryEG): DataFrame = {
    process(searchGeom, 0, Method.CC)
  }

  /**
   * Gets all rows where the indexed geometry is contained in the searchGeom
   * 
   * @param searchGeom  the geometry to search with
   * 
   * @return a DataFrame containing the results
   */
  def containedIn(searchGeom: IGeometryEG): DataFrame = {
    process(searchGeom, 0, Method.CI)
  }

  /**
   * Gets all rows where the indexed geometry that is contained in the searchGeom, no computational geometry is used
   * so the results may contain false positives
   * 
   * @param searchGeom  the geometry to search with
   * 
   * @return a DataFrame containing the results
   */
  def containedInCandidates(searchGeom: IGeometryEG): DataFrame = {
    process(searchGeom, 0, Method.CIC)
  }

  /**
   * Gets all rows where the indexed geometry is within distance from the searchGeom
   * 
   * @param searchGeom  the geometry to search with
   * @param distance    the distance to search
   * 
   * @return a DataFrame containing the results
   */
  def withinDistance(searchGeom: IGeometryEG, distance: Double): DataFrame = {
    process(searchGeom, distance, Method.WD)
  }

  /**
   * Gets all rows where the indexed geometry is within distance from the searchGeom, no computational geometry is used
   * so the results may contain false positives
   * 
   * @param searchGeom  the geometry to search with
   * @param distance    the distance to search
   * 
   * @return a DataFrame containing the results
   */
  def withinDistanceCandidates(searchGeom: IGeometryEG, distance: Double): DataFrame = {
    process(searchGeom, distance, Method.WDC)
  }

  /**
   * Removes the DistributedSpatialIndex from the cluster
   */
  def unpersist: Unit = {
    value.unpersist()
  }

  private def process(searchGeom: IGeometryEG, distance: Double, method: Method.Method): DataFrame = {
    val searchGeomGeohashes = method match {
      case Method.C | Method.CC | Method.CI | Method.CIC => {
        GeoHashEG.getInstance().geoHashCoverAtDepth(searchGeom, bitDepth).asScala
      }
      case Method.WD | Method.WDC => {
        // The distance is passed to the cover so that cells near the geometry, not just under it,
        // are searched.
        GeoHashEG.getInstance().geoHashCoverAtDepth(searchGeom, bitDepth, distance).asScala
      }
    }

    // Only buckets whose cell lies in the search cover are scanned. Rows outside those cells are
    // never tested.
    val rdd = value.filter(t => searchGeomGeohashes.contains(t._1))
      .map(t => t._2)

    // The candidate methods query the fuzzy index and unwrap each hit's value. They skip the exact
    // geometry test, so results can include rows that fail it.
    val function: TessellationIndexEG[Row] => Iterable[Row] = method match {
      case Method.C => {
        _.containing(searchGeom).asScala
      }
      case Method.CI => {
        _.containedIn(searchGeom).asScala
      } 
      case Method.WD => {
        _.withinDistance(searchGeom, distance).asScala
      }
      case Method.CC => {
        _.getFuzzyIndex.containingCandidates(searchGeom).asScala.map(t => t.value)
      }
      case Method.CIC => {
        _.getFuzzyIndex.containedInCandidates(searchGeom).asScala.map(t => t.value)
      }
      case Method.WDC => {
        _.getFuzzyIndex.withinDistanceCandidates(searchGeom, distance).asScala.map(t => t.value)
      }
    }

    val rowRDD = rdd.flatMap(function)

    // A row stored in several buckets can match in each of them. Dropping duplicates by the
    // primary keys returns it once.
    spark.createDataFrame(rowRDD, schema).dropDuplicates(primaryKeys)
  }
}
