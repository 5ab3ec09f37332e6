package com.ibm.research.st.spark.sql

import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedGeometryFactoryEG
import com.ibm.research.st.io.wkt.WKTReader
import org.apache.spark.sql._

object SpatiotemporalSelectScala {
/**
 * The bit depth at which 'expensive' calculations will be performed.
 * This is initially inferred from the geometry and search distance.
 * When the inferred value is smaller than the CONFIGURED_BIT_DEPTH,
 * it will be used instead.
 */
val CONFIGURED_BIT_DEPTH = 36

/**
 * A def, so every call builds a new reader.
 */
def reader = { new WKTReader(AcceleratedGeometryFactoryEG.getInstance()) }
@throws(classOf[Exception])
def select(spark: SparkSession, wktGeometry: String, df: DataFrame, dfPrimaryKeys:Array[String], distance:Double, startTimeInMillis: Long, endTimeInMillis: Long, dfGeometryColumnName: String, geohashColumnName:String, timeColumnName:String, distanceColumnName:String):DataFrame = {
	// Also a def, so the WKT is parsed again on each of its three uses.
	def geom() = {reader.read(wktGeometry)}
	val geomBitDepth = SpatialUtils.getEncodingDepth(geom(), distance);
	val encodingBitDepth = Math.min(geomBitDepth, CONFIGURED_BIT_DEPTH);
	val encodedGeom = SpatialUtils.encode(geom(), distance, encodingBitDepth);

	val dfg = SpatialUtils.expandWithGeohash(spark, df, encodingBitDepth, dfGeometryColumnName, geohashColumnName)
	val hashIter = encodedGeom.iterator
	// The encoding must yield at least one geohash, because next() on an empty iterator throws.
	val firstHash = hashIter.next()
	var retVal = dfg.filter(functions.col(geohashColumnName).equalTo(firstHash))
	// union the rows matching each remaining geohash
	while(hashIter.hasNext){
		val nextHash = hashIter.next()
		val nextMatch = dfg.filter(functions.col(geohashColumnName).equalTo(nextHash))
		retVal = retVal.union(nextMatch)
	}

	// A row can match several geohashes, so the union is deduplicated on the primary keys.
	retVal = retVal.dropDuplicates(dfPrimaryKeys).drop(geohashColumnName)
	retVal = retVal.filter(functions.col(timeColumnName).between(startTimeInMillis, endTimeInMillis))
	retVal = SpatialUtils.expandWithDistance(spark, retVal, dfGeometryColumnName, geom(), distanceColumnName)
	// The geohash match is coarse, so this keeps only rows within the exact distance.
	retVal = retVal.filter(s"$distanceColumnName <= $distance")
	return retVal;
}
}
