/*
 * Exposes a shapefile as a Spark SQL table, read either from a bare .shp with sibling .dbf and
 * .prj files or from a zip holding those parts. Both schema and buildScan open the three streams
 * from the Hadoop file system and turn the .prj text into a Proj4 string. They then build a
 * ShapeFileReader that is given a transform to longitude/latitude WGS84. schema reads only the dbf
 * field names; buildScan reads every record on the driver, parallelizes them, and maps each one
 * through shape2row into a row whose column order matches the schema. Streams are closed after
 * each call, so every call reopens the files.
 */
package com.ibm.research.st.spark.sql

import com.ibm.research.st.STException

import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.sql.types._

import org.apache.spark.sql.sources.BaseRelation
import org.apache.spark.sql.sources.TableScan
import org.apache.spark.rdd.RDD

import org.apache.hadoop.fs.Path
import org.apache.hadoop.fs.FileSystem
import org.apache.commons.io.IOUtils

import com.ibm.research.st.io.shpfile.ShapeFileReader
import com.ibm.research.st.io.shpfile.ShapeObject
import com.ibm.research.st.datamodel.geometry.ellipsoidal.{IMultiPolygonEG, IPolygonEG}
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedGeometryFactoryEG
import com.ibm.research.st.util.transform.ProjTransform
import com.ibm.research.st.udf.SpatialUDF

import org.apache.log4j.Logger

import java.io.InputStream
import java.io.ByteArrayOutputStream
import java.io.ByteArrayInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.zip.ZipInputStream

import org.gdal.osr.SpatialReference

import scala.collection.JavaConversions._
import scala.collection.mutable.{ArrayBuffer, MutableList}

/**
 * sqlContext is transient because buildScan's map closure calls shape2row and so captures this
 * relation, which must be serialized to executors without the context.
 */
class ShapefileRelation(path: String, userSchema: StructType)(@transient val sqlContext: SQLContext) extends BaseRelation with TableScan with Serializable
{
    // The extension check runs at construction, and the same suffix later picks the zip branch or
    // the sibling-file branch in schema and buildScan.
    if (!path.endsWith(".shp") && !path.endsWith(".zip"))
        throw new IllegalArgumentException("The provided path should be either a shape file or a zip file containing shape file components")

    override def schema: StructType = {
        
        // A missing .dbf or .prj leaves its stream null, and that null is what ShapeFileReader and
        // getProj4Translation receive.
        var (shpIs, dbfIs, prjIs): (InputStream, InputStream, InputStream) = (null, null, null)
        if (path.endsWith(".zip")) {
            val zipPath = new Path(path)
            val fs = zipPath.getFileSystem(sqlContext.sparkContext.hadoopConfiguration)
            val inputStreams = getInputStreamsFromZip(fs, zipPath)
            if (!inputStreams._1.isDefined)
                throw new IllegalArgumentException("The provided zip file should contain a shape file")            
            
            shpIs = inputStreams._1.get
            dbfIs = if (inputStreams._2.isDefined) inputStreams._2.get else null
            prjIs = if (inputStreams._3.isDefined) inputStreams._3.get else null
        }
        else {
            val shpPath = Some(new Path(path))
            val fs = shpPath.get.getFileSystem(sqlContext.sparkContext.hadoopConfiguration)            
            // Sibling paths drop the last three characters and append the new extension, e.g.
            // "/data/roads.shp" becomes "/data/roads.dbf"; an absent sibling yields None instead
            // of an error.
            val dbfPath = { val tmpDbfPath = new Path(path.substring(0, path.length - 3) + "dbf"); if (fs.exists(tmpDbfPath)) Some(tmpDbfPath) else None }
            val prjPath = { val tmpPrjPath = new Path(path.substring(0, path.length - 3) + "prj"); if (fs.exists(tmpPrjPath)) Some(tmpPrjPath) else None }

            if (!shpPath.isDefined)
                throw new IllegalArgumentException("Please provide aproper shape file path")

            shpIs = fs.open(shpPath.get)
            dbfIs = if (dbfPath.isDefined) fs.open(dbfPath.get) else null
            prjIs = if (prjPath.isDefined) fs.open(prjPath.get) else null
        }

        // Without a .prj, getProj4Translation returns the same WGS84 string as the target, so
        // source and target projections are equal.
        val srcPrjStr = getProj4Translation(prjIs)
        val tgtPrjStr: String = "+proj=longlat +datum=WGS84"
        val transform = new ProjTransform(srcPrjStr, tgtPrjStr)
        
        val shpFileReader = new ShapeFileReader(AcceleratedGeometryFactoryEG.getInstance(), transform, shpIs, dbfIs)
        // Only the dbf header names are needed here, so no records are read before the streams are
        // closed.
        val dbfFields = shpFileReader.getDbfFields

        IOUtils.closeQuietly(shpIs)
        IOUtils.closeQuietly(dbfIs)
        IOUtils.closeQuietly(prjIs)
        // Column order must stay in step with shape2row: non-null integer recordId, non-null
        // geometry, then one nullable string column per dbf field in getDbfFields order.
        var fields: ArrayBuffer[StructField] = ArrayBuffer()
        fields += DataTypes.createStructField("recordId", DataTypes.IntegerType, false)
        fields += DataTypes.createStructField("shape", new ST_Geometry, false)
        for (dbfField <- dbfFields) {
            fields += DataTypes.createStructField(dbfField, DataTypes.StringType, true)
        }

        DataTypes.createStructType(fields.toArray)
    }
    
    override def buildScan(): RDD[Row] = {
        
        var shapeObjects = MutableList[ShapeObject]()
        var (shpIs, dbfIs, prjIs): (InputStream, InputStream, InputStream) = (null, null, null)

        if (path.endsWith(".zip")) {
            val zipPath = new Path(path)
            val fs = zipPath.getFileSystem(sqlContext.sparkContext.hadoopConfiguration)
            val inputStreams = getInputStreamsFromZip(fs, zipPath)
            if (!inputStreams._1.isDefined)
                throw new IllegalArgumentException("The provided zip file should contain a shape file")            
            
            shpIs = inputStreams._1.get
            dbfIs = if (inputStreams._2.isDefined) inputStreams._2.get else null
            prjIs = if (inputStreams._3.isDefined) inputStreams._3.get else null
        }
        else {
            val shpPath = Some(new Path(path))
            val fs = shpPath.get.getFileSystem(sqlContext.sparkContext.hadoopConfiguration)            
            val dbfPath = { val tmpDbfPath = new Path(path.substring(0, path.length - 3) + "dbf"); if (fs.exists(tmpDbfPath)) Some(tmpDbfPath) else None }
            val prjPath = { val tmpPrjPath = new Path(path.substring(0, path.length - 3) + "prj"); if (fs.exists(tmpPrjPath)) Some(tmpPrjPath) else None }

            if (!shpPath.isDefined)
                throw new IllegalArgumentException("Please provide aproper shape file path")

            shpIs = fs.open(shpPath.get)
            dbfIs = if (dbfPath.isDefined) fs.open(dbfPath.get) else null
            prjIs = if (prjPath.isDefined) fs.open(prjPath.get) else null
        }
        
        val srcPrjStr = getProj4Translation(prjIs)
        val tgtPrjStr: String = "+proj=longlat +datum=WGS84"
        val transform = new ProjTransform(srcPrjStr, tgtPrjStr)
        
        val shpFileReader = new ShapeFileReader(AcceleratedGeometryFactoryEG.getInstance(), transform, shpIs, dbfIs)
        // The reader must drain every record before the streams are closed below; all ShapeObjects
        // are held in driver memory at this point.
        while (shpFileReader.hasNext) {
            val shpObj = shpFileReader.next()
            shapeObjects += shpObj
        }
        val dbfFields = shpFileReader.getDbfFields
        IOUtils.closeQuietly(shpIs)
        IOUtils.closeQuietly(dbfIs)
        IOUtils.closeQuietly(prjIs)
    
        //This is very very inefficient as it drops all the shape objects collected so far into a parallelized RDD
        //We need to have some kind of a distributed shapefile reading strategy here where each worker reads an InputStream assigned to it
        val shapeRdd = sqlContext.sparkContext.parallelize(shapeObjects)
        // dbfFields is captured by the closure, so every row on the executors uses the same field
        // order as the schema.
        val rdd = shapeRdd.map(r => shape2row(r, dbfFields))
        rdd
    }

    @throws[STException]
    def shape2row(record: ShapeObject, dbfFields: java.util.List[String]): Row = {
                            
        val recordId = record.getRecordId

        val geom = record.getGeom
        // Only polygon and multipolygon geometries go through fixPolygon; any other geometry is
        // stored unchanged.
        val geom2 = geom match {
            case (g:IMultiPolygonEG) => SpatialUDF.fixPolygon(g)
            case (g:IPolygonEG) => SpatialUDF.fixPolygon(g)
            case _ => geom
        }

        var values: ArrayBuffer[Any]  = ArrayBuffer()
        values += recordId
        values += geom2

        // Property values are appended in dbfFields order so each lands under its matching
        // nullable string column.
        val props = record.getDbfProperties
        for (dbfField <- dbfFields) {
            values += props.getProperty(dbfField)
        }

        val row = Row.fromSeq(values)
        row
    }

    /**
     * Scans every zip entry in sequence and buffers any whose name ends in .shp, .dbf or .prj. The
     * suffix match is case-sensitive, so "ROADS.SHP" is skipped, and if two entries share a suffix
     * the later one replaces the earlier.
     */
    def getInputStreamsFromZip(fs: FileSystem, zipPath: Path): (Option[InputStream], Option[InputStream], Option[InputStream]) = {
        var shpIs: Option[InputStream] = None
        var dbfIs: Option[InputStream] = None
        var prjIs: Option[InputStream] = None
        
        val zis = new ZipInputStream(fs.open(zipPath))
        try {
            var entry = zis.getNextEntry
            while (entry != null) {
                
                if (entry.getName.endsWith(".shp"))
                    shpIs = Some(getInputStreamFromZipInputStream(zis))
                
                if (entry.getName.endsWith(".dbf"))
                    dbfIs = Some(getInputStreamFromZipInputStream(zis))
                
                if (entry.getName.endsWith(".prj"))
                    prjIs = Some(getInputStreamFromZipInputStream(zis))
                
                entry = zis.getNextEntry
            }
        } finally {
            // Closing the zip stream leaves the returned streams usable, because each one is an
            // in-memory byte copy.
            zis.close
        }
        
        (shpIs, dbfIs, prjIs)
    }

    /**
     * ZipInputStream reports end of stream at the end of the current entry, so the copy holds just
     * that entry's bytes, fully loaded into memory.
     */
    def getInputStreamFromZipInputStream(zis: ZipInputStream): InputStream = {
        val out = new ByteArrayOutputStream()
        IOUtils.copy(zis, out)
        val is = new ByteArrayInputStream(out.toByteArray())
        is
    }

    /**
     * With no .prj, this logs a warning and assumes WGS84 longitude/latitude.
     */
    def getProj4Translation(prjIs: InputStream): String = {
        if (prjIs == null) {
            Logger.getLogger("ShapefileRelation").warn(".prj file not found. Falling back to default WGS84 projection." +
                                                       "This may lead to incorrect results")

            "+proj=longlat +datum=WGS84"
        } else {
            // The lines are joined with no separator; GDAL's SpatialReference parses that text,
            // and ExportToProj4 gives the source string for ProjTransform.
            var s: String = "";
            val reader = new BufferedReader(new InputStreamReader(prjIs))

            var line = reader.readLine()
            while (line != null) {
                s = s + line
                line = reader.readLine()
            }

            val srs = new SpatialReference(s)
            srs.ExportToProj4()
        }
    }
}
