/*
 * Exposes one GeoJSON source, either a plain file or a zip archive, stored on local disk or in
 * cos/s3 object storage, as a Spark SQL table. The constructor normalises the path and picks
 * either zipFile or geoJsonFile. Both schema and buildScan open their own reader, stream it
 * through StreamingGeoJSONReader and close it. The schema is a non-null geometry column followed
 * by the sorted property names as nullable strings, unless a user schema was given. buildScan
 * reads every entry into driver memory and parallelises rows of geometry plus property strings.
 */
package com.ibm.research.st.spark.sql

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, FileInputStream, InputStreamReader}
import java.util.Properties
import java.util.zip.ZipInputStream

import com.ibm.cloud.objectstorage.services.s3.{AmazonS3, AmazonS3URI}
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedGeometryFactoryEG
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG
import com.ibm.research.st.io.geojson.{GeoJSON, StreamingGeoJSONReader}
import org.apache.commons.io.IOUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.{DataTypes, ST_Geometry, StructField, StructType}
import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.sql.sources.{BaseRelation, TableScan}

import scala.collection.JavaConverters._
import scala.collection.mutable

class GeoJSONRelation(
    private[this] val path: String,
    private[this] val userSchema: StructType,
    private[this] val cosAccessKey: Option[String] = None,
    private[this] val cosSecretKey: Option[String] = None,
    private[this] val cosApiKey: Option[String] = None,
    private[this] val cosServiceId: Option[String] = None,
    private[this] val cosEndpointUrl: Option[String] = None,
    var cosLocation: Option[String] = None)(@transient val sqlContext: SQLContext)
  extends BaseRelation with TableScan with Serializable {

  var filesystem = "local"
  var pathVar = path
  if (path.startsWith("cos://") || path.startsWith("s3://")) {
    if (path.startsWith("cos")) {
      val rest = path.substring("cos://".length)
      val firstSlash = rest.indexOf("/")
      cosLocation = Option(rest.substring(0,firstSlash))
      pathVar = "s3://"+rest.substring(firstSlash+1)
    }
    filesystem = "cos"
  }

  var geoJsonFile: String = null
  var zipFile: Option[String] = None
  var cos: AmazonS3 = null

  // Exactly one of zipFile and geoJsonFile is set, chosen by the ".zip" suffix of the rewritten
  // path.
  if (pathVar.endsWith(".zip")) {
    zipFile = Option(pathVar)
  } else {
    geoJsonFile = pathVar
  }

  override def schema: StructType = {
    if (this.userSchema == null) {

      var cos: AmazonS3 = null
      var isr: InputStreamReader = null

      if (zipFile.isDefined) {
        // A client is built only for archives in object storage; for local archives cos stays
        // null, which getZipReader never touches on the local branch.
        if (filesystem.equals("cos")) cos = cosClient()
        isr = getZipReader(zipFile.get, filesystem, cos)
      } else if (filesystem.equals("cos")) {
        val accessKey = cosAccessKey.getOrElse(null)
        val secretKey = cosSecretKey.getOrElse(null)
        val apiKey = cosApiKey.getOrElse(null)
        val serviceId = cosServiceId.getOrElse(null)
        // The endpoint is required and fails fast with NoSuchElementException; missing credentials
        // are passed on as null.
        val endpoint = cosEndpointUrl.getOrElse(throw new NoSuchElementException("Please provide endpoint url through option argument"))
        cos = SpatialUtils.getCosObject(accessKey,secretKey,apiKey,serviceId,endpoint,cosLocation)
        val gjUri = new AmazonS3URI(geoJsonFile)
        val is = (cos.getObject(gjUri.getBucket, gjUri.getKey)).getObjectContent
        isr = new InputStreamReader(is)
      } else {
        isr = new InputStreamReader(new FileInputStream(geoJsonFile))
      }

      var fields = mutable.ArrayBuffer[StructField]()
      // The geometry column comes first and is non-nullable, matching buildScan, which puts the
      // geometry first in every row.
      fields += DataTypes.createStructField("geometry", new ST_Geometry(), false)

      val streamingReader = new StreamingGeoJSONReader(isr, AcceleratedGeometryFactoryEG.getInstance, null)
      try {
      // Sorting keeps the column order the same as the sorted property order buildScan uses for
      // row values.
      for (pname <- streamingReader.getFeaturePropertyNames.asScala.toList.sorted) {
        fields += DataTypes.createStructField(pname, DataTypes.StringType, true)
      }
      } finally {
        // The stream is closed in finally, so it is released even when reading the property names
        // fails.
        isr.close()
      }
      DataTypes.createStructType(fields.toArray)
    } else {
      this.userSchema
    }
  }

  override def buildScan(): RDD[Row] = {
    var cos: AmazonS3 = null
    var isr: InputStreamReader = null

    if (zipFile.isDefined) {
      if (filesystem.equals("cos")) cos = cosClient()
      isr = getZipReader(zipFile.get, filesystem, cos)
    } else if (filesystem.equals("cos")) {
      val accessKey = cosAccessKey.getOrElse(null)
      val secretKey = cosSecretKey.getOrElse(null)
      val apiKey = cosApiKey.getOrElse(null)
      val serviceId = cosServiceId.getOrElse(null)
      val endpoint = cosEndpointUrl.getOrElse(throw new NoSuchElementException("Please provide endpoint url through option argument"))
      cos = SpatialUtils.getCosObject(accessKey,secretKey,apiKey,serviceId,endpoint,cosLocation)
      val gjUri = new AmazonS3URI(geoJsonFile)
      val is = (cos.getObject(gjUri.getBucket, gjUri.getKey)).getObjectContent
      isr = new InputStreamReader(is)
    } else {
      isr = new InputStreamReader(new FileInputStream(geoJsonFile))
    }

    val geoJsons = mutable.ArrayBuffer[(IGeometryEG,Properties)]()

    var first: GeoJSON = null
    val streamingReader = new StreamingGeoJSONReader(isr,AcceleratedGeometryFactoryEG.getInstance(),null)
    try {
    while (streamingReader.hasNext()) {
      val gj = streamingReader.next()
      if (first == null) {
        first = gj
      }
      // A Feature contributes one entry, and a FeatureCollection is flattened into one entry per
      // member. Any other object gets empty Properties, so all of its property columns become
      // "null". Each geometry is cast to IGeometryEG, so another geometry type throws
      // ClassCastException.
      if (gj.getObjectType == GeoJSON.GeoJSONType.Feature) {
        geoJsons += ((gj.getGeometry.asInstanceOf[IGeometryEG],gj.getFeature.getProperties))
      } else if (gj.getObjectType == GeoJSON.GeoJSONType.FeatureCollection) {
        gj.getFeatureCollection.asScala.foreach(f => {
          geoJsons += ((f.getGeometry.asInstanceOf[IGeometryEG],f.getProperties))
        })
      } else {
        geoJsons += ((gj.getGeometry.asInstanceOf[IGeometryEG],new Properties()))
      }
    }
    } finally {
      isr.close()
    }

    // sorted property list to assist in creation of rows
    val scalaKeyList = mutable.ArrayBuffer[String]()
    // Column names come from every parsed entry. A feature without one of those
    // keys yields the string "null", since String.valueOf on a null value returns "null".
    geoJsons.foreach(g => g._2.propertyNames().asScala.foreach(p => if (!scalaKeyList.contains(p.toString())) scalaKeyList += p.toString()))
    // This is the same ascending order that schema uses, so values line up with the column
    // positions.
    var sortedPropNames = scalaKeyList.sorted

    var rdd = this.sqlContext.sparkContext.parallelize(geoJsons)
    // Each row holds the geometry followed by one string per sorted property name.
    var geomWithPropsRdd = rdd.map(r => {
      var cols = mutable.ArrayBuffer[Object]()
      cols += r._1
      sortedPropNames.foreach(pname => {
        cols += String.valueOf(r._2.get(pname))
      })
      Row.fromSeq(cols)
    })
    geomWithPropsRdd
  }

  /**
   * Builds the storage client from the optional credentials; a missing endpoint throws
   * NoSuchElementException.
   */
  private def cosClient(): AmazonS3 = {
    val endpoint = cosEndpointUrl.getOrElse(throw new NoSuchElementException("Please provide endpoint url through option argument"))
    SpatialUtils.getCosObject(cosAccessKey.getOrElse(null), cosSecretKey.getOrElse(null), cosApiKey.getOrElse(null), cosServiceId.getOrElse(null), endpoint, cosLocation)
  }

  /**
   * Scans every archive entry and buffers each ".geojson" entry fully into memory. A later match
   * replaces an earlier one, so the last one wins, and null is returned when none matches. The
   * buffer is needed because the returned reader must outlive closing zis in finally.
   */
  def getZipReader(zipFile: String, filesystem: String, cos: AmazonS3): InputStreamReader = {

    var reader: InputStreamReader = null
    var zis: ZipInputStream = null
    if (filesystem.equals("local")) {
      zis = new ZipInputStream(new FileInputStream(zipFile))
    } else if (filesystem.equals("cos")) {
      val uri = new AmazonS3URI(zipFile)
      zis = new ZipInputStream((cos.getObject(uri.getBucket, uri.getKey)).getObjectContent())
    }

    try {
      // get the zip file content
      // get the zipped file list entry
      var ze = zis.getNextEntry()
      while (ze != null) {
        val fileName = ze.getName()
        if (fileName.endsWith(".geojson")) {
          val out = new ByteArrayOutputStream
          // ZipInputStream signals end of stream at the end of the current entry, so only that
          // entry's bytes are copied.
          IOUtils.copy(zis,out)
          val gjIs = new ByteArrayInputStream(out.toByteArray)
          reader = new InputStreamReader(gjIs)
        }
        ze = zis.getNextEntry()
      }
      reader
    } finally {
      zis.close()
    }
  }

}
