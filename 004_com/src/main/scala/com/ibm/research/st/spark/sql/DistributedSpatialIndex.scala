/*
 * Builds a spatial index over a Spark DataFrame and answers geometry queries against it.
 * `fromDataFrame` reads each row's geometry, expands it to its GeoHash cover at `bitDepth`, groups
 * rows by cell and builds one `TessellationIndexEG` per cell, then caches and counts the result
 * before wrapping it. Every query method goes through `process`. It computes the search geometry's
 * cover at the same `bitDepth` and keeps only the matching cells. It then runs an exact or a
 * candidate search inside each kept cell and rebuilds a DataFrame with the original schema,
 * deduplicated by the primary keys. `unpersist` releases the cached cell RDD.
 */
package com.ibm.research.st.spark.sql

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row, SparkSession}

import com.ibm.research.st.algorithms.hashing.eg.GeoHashEG
import com.ibm.research.st.algorithms.indexing.tessellation.TessellationIndexEG
import com.ibm.research.st.datamodel.geometry.IGeometry
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG
import com.ibm.research.st.util.BitVector

import scala.collection.JavaConverters._

/**
 * An index for a distributed collection of geometries.
 *
 */
class DistributedSpatialIndex(val spark: SparkSession, val value: RDD[(BitVector, TessellationIndexEG[Row])], val bitDepth: Int, val schema: StructType, val primaryKeys: Seq[String]) {

  // available search methods
  private object Method extends Enumeration {

    type Method = Value
    /**
     * C, CI and WD run exact tests in each cell; CC, CIC and WDC ask the fuzzy index for
     * candidates instead.
     */
    val C, CC, CI, CIC, WD, WDC = Value

  }

  /**
   * Handle the nitty gritty of querying the index.
   *
   * @param searchGeom the geometry to search against
   * @param distance a buffer to apply to `searchGeom`
   * @param method the search method to use (e.g. contains, is-contained-in, etc.)
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  private def process(searchGeom: IGeometryEG, distance: Double, method: Method.Method): DataFrame = {

    // Only the within-distance methods pass `distance`, so only their cover is widened by the
    // buffer. The others cover the search geometry alone. The depth must equal the one used at
    // build time, or the cell keys cannot line up.
    val searchGeomGeohashes: Array[BitVector] = method match {
      case Method.C | Method.CC | Method.CI | Method.CIC => GeoHashEG.getInstance().geoHashCoverAtDepth(searchGeom, bitDepth)
      case Method.WD | Method.WDC => GeoHashEG.getInstance().geoHashCoverAtDepth(searchGeom, bitDepth, distance)
    }

    // The cover array is captured in the closure and scanned linearly for every stored cell, so a
    // very large cover makes this filter costly.
    val rdd: RDD[Row] = value
      .filter(t => searchGeomGeohashes.contains(t._1))
      .map(_._2)
      .flatMap(x =>
        method match {
          case Method.C => x.containing(searchGeom).asScala
          case Method.CI => x.containedIn(searchGeom).asScala
          case Method.WD => x.withinDistance(searchGeom, distance).asScala
          // Candidate searches return wrapper entries, and `value` unwraps each to its Row. These
          // results can include rows that would fail the exact test.
          case Method.CC => x.getFuzzyIndex.containingCandidates(searchGeom).asScala.map(_.value)
          case Method.CIC => x.getFuzzyIndex.containedInCandidates(searchGeom).asScala.map(_.value)
          case Method.WDC => x.getFuzzyIndex.withinDistanceCandidates(searchGeom, distance).asScala.map(_.value)
        }
      )

    // A geometry whose cover spans several cells is stored once per cell. For example, a row in
    // cells A and B is emitted twice when the search cover contains both, and `dropDuplicates`
    // keeps one copy.
    spark.createDataFrame(rdd, schema).dropDuplicates(primaryKeys)

  }

  /**
   * Find features that contain `searchGeom`.
   *
   * @param searchGeom the geometry to search against
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  def containing(searchGeom: IGeometryEG): DataFrame = {
    // The zero distance is ignored here, because only WD and WDC read it.
    process(searchGeom, 0, Method.C)
  }

  /**
   * Find features that contain `searchGeom`. This function is more efficient, but less precise than `containing`.
   *
   * @param searchGeom the geometry to search against
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  def containingCandidates(searchGeom: IGeometryEG): DataFrame = {
    process(searchGeom, 0, Method.CC)
  }

  /**
   * Find features that are contained in `searchGeom`.
   *
   * @param searchGeom the geometry to search against
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  def containedIn(searchGeom: IGeometryEG): DataFrame = {
    process(searchGeom, 0, Method.CI)
  }

  /**
   * Find features that are contained in `searchGeom`. This function is more efficient, but less precise than `containedIn`.
   *
   * @param searchGeom the geometry to search against
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  def containedInCandidates(searchGeom: IGeometryEG): DataFrame = {
    process(searchGeom, 0, Method.CIC)
  }

  /**
   * Find features that are within `distance` of `searchGeom`.
   *
   * @param searchGeom the geometry to search against
   * @param distance a buffer to apply to `searchGeom`
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  def withinDistance(searchGeom: IGeometryEG, distance: Double): DataFrame = {
    process(searchGeom, distance, Method.WD)
  }

  /**
   * Find features that are within `distance` of `searchGeom`. This function is more efficient, but less precise than `withinDistance`.
   *
   * @param searchGeom the geometry to search against
   * @param distance a buffer to apply to `searchGeom`
   * @return a `DataFrame` with all of the attributes of the indexed data frame
   */
  def withinDistanceCandidates(searchGeom: IGeometryEG, distance: Double): DataFrame = {
    process(searchGeom, distance, Method.WDC)
  }

  /**
   * Mark this `DistributedSpatialIndex` as non-persistent, and remove all blocks for it from memory and disk.
   */
  def unpersist: Unit = {
    value.unpersist()
  }

}

object DistributedSpatialIndex {

  /**
   * Create a DistributedSpatialIndex from a `DataFrame`.
   *
   * @param df the `DataFrame` on whose rows the index will be created
   * @param geomCol the name of the column holding `IGeometryEG` objects in `df`
   * @param bitDepth the refinement level of the GeoHash
   * @param tileSize the size (in degrees) of tiles to use in the tessellation scheme
   */
  def fromDataFrame(spark: SparkSession, df: DataFrame, geomCol: String, bitDepth: Int, tileSize: Double): DistributedSpatialIndex = {
    // Using every column as the key means rows equal in all columns collapse into a single result.
    fromDataFrame(spark, df, geomCol, bitDepth, tileSize, df.columns)
  }

  /**
   * Create a DistributedSpatialIndex from a `DataFrame`.
   *
   * @param df the `DataFrame` on whose rows the index will be created
   * @param geomCol the name of the column holding `IGeometryEG` objects in `df`
   * @param bitDepth the refinement level of the GeoHash
   * @param tileSize the size (in degrees) of tiles to use in the tessellation scheme
   * @param primaryKey the column that uniquely identifies each row in `df`
   */
  def fromDataFrame(spark: SparkSession, df: DataFrame, geomCol: String, bitDepth: Int, tileSize: Double, primaryKey: String): DistributedSpatialIndex = {
    fromDataFrame(spark, df, geomCol, bitDepth, tileSize, Seq(primaryKey))
  }

  /**
   * Create a DistributedSpatialIndex from a `DataFrame`.
   *
   * @param df the `DataFrame` on whose rows the index will be created
   * @param geomCol the name of the column holding `IGeometryEG` objects in `df`
   * @param bitDepth the refinement level of the GeoHash
   * @param tileSize the size (in degrees) of tiles to use in the tessellation scheme
   * @param primaryKeys the columns that uniquely identify each row in `df`
   */
  def fromDataFrame(spark: SparkSession, df: DataFrame, geomCol: String, bitDepth: Int, tileSize: Double, primaryKeys: Seq[String]): DistributedSpatialIndex = {

    // The geometry is kept both inside the key and as the value, so `flatMapValues` can expand it
    // while the geometry and row stay paired.
    val rdd: RDD[((IGeometryEG, Row), IGeometryEG)] = df.rdd.map{ row =>

      // `getAs` throws `ClassCastException` for a wrong type, and field lookup throws
      // `IllegalArgumentException` for an unknown name; each is rethrown with the column named.
      // These errors are raised on executors once the RDD is evaluated.
      val geom: IGeometryEG = try {
        row.getAs[IGeometryEG](geomCol)
      } catch {
        case ex: ClassCastException => throw new IllegalArgumentException("Geometry column " + geomCol + " cannot be cast to IGeometryEG.")
        case ex: IllegalArgumentException => throw new IllegalArgumentException("Geometry column " + geomCol + " does not exist.")
      }

      ((geom, row), geom)

    }

    // Each `((geom, row), geom)` becomes one `((geom, row), cell)` per cover cell. `swap` turns it
    // into `(cell, (geom, row))`, and `groupByKey` collects every row that touches a cell.
    val dsi: RDD[(BitVector, TessellationIndexEG[Row])] = rdd
      .flatMapValues(g => GeoHashEG.getInstance().geoHashCoverAtDepth(g, bitDepth))
      .map(_.swap)
      .groupByKey()
      .mapValues{v =>

        // Every cell gets an index with the same fixed bounding box and `tileSize`, whatever the
        // cell's own extent.
        val si = new TessellationIndexEG[Row](new BoundingBoxEG(-85, -180, 85, 180), tileSize)

        v.foreach(t => {
          // The cast is needed because `put` takes an `IGeometry`.
          si.put(t._1.asInstanceOf[IGeometry], t._2)
        })

        si

      }

    // trigger the RDD
    dsi.cache()
    // `count` forces the whole build now, so bad geometry columns fail here and later queries read
    // from the cache.
    dsi.count()

    // The source schema is reused so the stored Rows can be turned back into a DataFrame in
    // `process`.
    new DistributedSpatialIndex(spark: SparkSession, dsi, bitDepth, df.schema, primaryKeys)

  }

}
