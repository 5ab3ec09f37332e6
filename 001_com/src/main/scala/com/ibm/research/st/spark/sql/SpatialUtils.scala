package com.ibm.research.st.spark.sql

import java.io.{File, FileNotFoundException, IOException}
import java.nio.file.{Files, StandardCopyOption}

import com.ibm.research.st.STException
import com.ibm.research.st.algorithms.hashing.eg.GeoHashEG
import com.ibm.research.st.datamodel.geometry.ellipsoidal._
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedGeometryFactoryEG
import com.ibm.research.st.io.wkt.WKTReader
import com.ibm.research.st.util.BitVector
import com.ibm.research.st.util.motionprocessor.TimeHash
import org.apache.spark.sql.{DataFrame, Dataset, Row, SQLContext, SparkSession}
import org.apache.spark.sql.types.{DataTypes, ST_Geometry, StructField, StructType}
import org.apache.spark.RangePartitioner

object SpatialUtils {

  val SIZE_OF_LONG_IN_BITS : Int = 8 * java.lang.Long.BYTES

  def expandWithGeohash(ctx: SparkSession, df: Dataset[Row], bitDepth: Int, geometryColumnName: String, geohashColumnName: String): Dataset[Row] = {
    // A distance of 0.0 covers the geometry without expanding it.
    expandWithGeohash(ctx, df, bitDepth, geometryColumnName, geohashColumnName, 0.0)
  }

  /**
    * @param ctx                  the spark session
    * @param df                   the dataframe
    * @param bitDepth             depth of geohash to compute
    * @param geometryColumnName   name of geometry column in the dataframe
    * @param geohashColumnName    name of geohash column to create
    * @param distance to expand the geometry by
    */
  def expandWithGeohash(ctx: SparkSession, df: Dataset[Row], bitDepth: Int, geometryColumnName: String, geohashColumnName: String, distance: Double): Dataset[Row] = {
    val rdd = df.rdd

    val prevSchema = df.schema

    val currSchema = prevSchema.add(geohashColumnName, DataTypes.LongType)

    val rddWithGeohash = rdd.flatMap(row => {
      val geomIdx = row.fieldIndex(geometryColumnName)
      val geom = row.getAs[IGeometryEG](geomIdx)

      // Each geohash becomes its own output row, so a geometry with an empty cover disappears from
      // the result.
      val geohashes = encode(geom, distance, bitDepth)

      val origRow = row.toSeq

      val expandedRows = collection.mutable.ArrayBuffer[Row]()

      geohashes.foreach(geohash => {
        // The geohash is appended last to match the column that add placed at the end of
        // currSchema.
        expandedRows += Row.fromSeq(origRow ++ Array(geohash.asInstanceOf[Object]))
      })

      expandedRows
    })

    val dfg1 = ctx.createDataFrame(rddWithGeohash, currSchema)
    dfg1
  }

  /**
    *
    * @param geom          the geometry to encode
    * @param encodingDepth The depth of the encoding
    * @return a geohash encoding of the geometry to a specified depth
    */
  @throws(classOf[STException])
  def encode(geom: IGeometryEG, encodingDepth: Int): Set[Long] = {
    val hash = GeoHashEG.getInstance
    val geohashes = hash.numberHashEncode(geom)
    val retVal = getUniqueBvLongs(geohashes, encodingDepth)  //gets unique geohashes at specified depth
    retVal
  }

  /**
    * Compute a covering of geohashes based off a tolerance distance around the geometry, truncated at the
    * depth of the first geohash in the covering
    *
    * @param geom     the geometry to encode
    * @param distance tolerance to expand the geometry by when encoding
    * @return a unique geohash covering for the geometry
    */
  @throws(classOf[STException])
  def encode(geom: IGeometryEG, distance: Double): Set[Long] = {
    val hash = GeoHashEG.getInstance
    val geohashes = hash.geoHashCover(geom, distance)
    // The depth is taken from the first cell of the cover. An empty cover throws
    // ArrayIndexOutOfBoundsException here.
    val retVal = getUniqueBvLongs(geohashes, geohashes(0).size)
    retVal
  }


  /**
    * Compute a covering of geohashes based off a tolerance distance around the geometry, truncated to given encoding depth
    *
    * @param geom          the geometry to encode
    * @param distance      tolerance to expand the geometry by when encoding
    * @param encodingDepth The depth of the encoding
    * @return a unique geohash covering for the geometry
    */
  @throws(classOf[STException])
  def encode(geom: IGeometryEG, distance: Double, encodingDepth: Int): Set[Long] = {
    val hash = GeoHashEG.getInstance
    val geohashes = hash.geoHashCover(geom, distance)
    val retVal = getUniqueBvLongs(geohashes, encodingDepth)
    retVal
  }

  /**
    *
    * @param geohashes     array of bitvectors of geohashes
    * @param encodingDepth desired encoding depth
    * @return set of unique geohash covering
    */
  def getUniqueBvLongs(geohashes: Array[BitVector], encodingDepth: Int): Set[Long] = {

    val uniqueBvLongs = collection.mutable.HashSet[Long]() //to ensure unique cover cells

    for (i <- 0 until geohashes.length) {

      val bv = geohashes(i)
      val bvsize = bv.size()

      // Cells at least encodingDepth deep are cut to that depth, so several may collapse into one
      // set entry. Shallower cells are replaced by every cell at that depth beneath them, so the
      // cover keeps its full area.
      if (bvsize >= encodingDepth) {

        bv.truncate(encodingDepth)
        val currBvLongs = bv.getLongArray

        // Only takes first element since truncated size will always be < 64
        uniqueBvLongs += currBvLongs(0)

      }

      else {

        // In this case, extend bitvector until it is of required size

        val currBvLongs = bv.getLongArray
        // Cell bits are left-aligned in the first long, which is what extendBitvector's shifts
        // assume.
        val firstBvLong = currBvLongs(0)

        uniqueBvLongs ++= extendBitvector(firstBvLong, bvsize, encodingDepth)

      }
    }

    uniqueBvLongs.toSet

  }

  /**
    * Appends all extensions of a bitvector to required size to the set
    * containing unique long representations of geohashes
    *
    * @param bv            long value of bitvector to expand
    * @param bvsize        size of bitvector
    * @param encodingDepth desired encoding depth
    * @return updated set with all extensions of bv
    */
  private def extendBitvector(bv: Long, bvsize: Int, encodingDepth: Int):  Set[Long] = {

    val diffSize = encodingDepth - bvsize
    // There are 2^diffSize descendant cells, one per suffix value.
    val numIters = 1 << diffSize
    val uniqueBvLongs = collection.mutable.HashSet[Long]()
    // An arithmetic right shift followed by a left shift by the same amount keeps the top bvsize
    // bits and zeroes the rest. With bvsize 3, the shifts are by 61, so only the three leading
    // prefix bits survive, and copied sign bits are shifted back out.
    var bv1Copy = bv >> (SIZE_OF_LONG_IN_BITS-bvsize) // Shift to right to get rid of extra 1s (for negative numbers)
    bv1Copy = bv1Copy << (SIZE_OF_LONG_IN_BITS-bvsize) // Shift back left and first bits are back to original and rest are 0
    val bvCopy: Long = bv1Copy

    var i = 0
    while( i<numIters ){
      // Each i fills the bits just below the prefix, so the results are all the cells at
      // encodingDepth under the prefix. Example: bvsize 3, encodingDepth 5 gives diffSize 2, four
      // values, and i shifted left by 59 into the 4th and 5th bits from the top.
      val bvToInsert: Long = bvCopy | (i.toLong << (SIZE_OF_LONG_IN_BITS - encodingDepth)) //i.toLong shifted over to start at the end of original long
      uniqueBvLongs += bvToInsert
      i = i+1
    }
    uniqueBvLongs.toSet
  }

  /**
    * Planar Point to Multi-Linestring Distance
    *
    * @param mlstr multi_linestring geometry
    * @param p     point
    * @return the point to multi_linestring distance
    */
  def computePlanarDistanceWithNoProjections(mlstr: IMultiLineStringEG, p: IPointEG): Double = {
    // An empty multi-linestring returns Double.MaxValue.
    var minDist: Double = Double.MaxValue
    val allGeoms = mlstr.getAllGeometries
    for (i <- 0 until allGeoms.size()) {
      // Every member must be a linestring, or the cast throws ClassCastException.
      val lstr = allGeoms.get(i).asInstanceOf[ILineStringEG]
      val dist = computePlanarDistanceWithNoProjections(lstr, p)
      if (dist < minDist) minDist = dist

    }
    minDist
  }

  /**
    * Planar Point to Linestring Distance
    *
    * @param lstr linestring geometry
    * @param p    point
    * @return the point to linestring distance
    */
  def computePlanarDistanceWithNoProjections(lstr: ILineStringEG, p: IPointEG): Double = {
    // A linestring with no segments returns Double.MaxValue.
    var minDist = Double.MaxValue
    val allSegs = lstr.getSegments
    for (i <- 0 until allSegs.size()) {
      val lseg = allSegs.get(i).asInstanceOf[ILineSegmentEG]
      val dist = computePlanarDistanceWithNoProjections(lseg, p)
      if (dist < minDist) minDist = dist
    }
    minDist
  }

  /**
    * Planar Point to Segment Distance
    *
    * @param lseg line segment
    * @param pt   point
    * @return the point to linesegment distance
    */
  def computePlanarDistanceWithNoProjections(lseg: ILineSegmentEG, pt: IPointEG): Double = {
    // Longitude is x and latitude is y, used directly as plane coordinates, so the distance is in
    // coordinate units.
    val p0 = Array[Double](lseg.getStartPoint.getLongitude, lseg.getStartPoint.getLatitude)
    val p1 = Array[Double](lseg.getEndPoint.getLongitude, lseg.getEndPoint.getLatitude)
    val p = Array[Double](pt.getLongitude, pt.getLatitude)

    val v = Array[Double](p1(0) - p0(0), p1(1) - p0(1))
    val w = Array[Double](p(0) - p0(0), p(1) - p0(1))

    // c1 <= 0 means the projection falls before p0, so p0 is nearest. This also handles a
    // zero-length segment (c1 = c2 = 0) without dividing by zero.
    val c1 = w(0) * v(0) + w(1) * v(1)
    if (c1 <= 0)
      return getPlanarPointDistance(p, p0)
    val c2 = v(0) * v(0) + v(1) * v(1)
    // c2 <= c1 means the projection lies at or past p1.
    if (c2 <= c1)
      return getPlanarPointDistance(p, p1)
    // b is strictly between 0 and 1 here. Example: p0 (0,0), p1 (2,0), p (1,1) give c1 2, c2 4, b
    // 0.5, foot (1,0) and distance 1.
    val b = c1 / c2
    val pb = Array[Double](p0(0) + b * v(0), p0(1) + b * v(1))
    getPlanarPointDistance(p, pb)
  }

  private def getPlanarPointDistance(p0: Array[Double], p1: Array[Double]): Double = {
    val dsq = (p0(0) - p1(0)) * (p0(0) - p1(0)) + (p0(1) - p1(1)) * (p0(1) - p1(1))
    Math.sqrt(dsq)
  }

  /**
    *
    * @param ctx                the spark session
    * @param df                 the dataframe
    * @param timeBitDepth       depth of time hash to add
    * @param startTimeColumnName      start time column
    * @param endTimeColumnName        end time column
    * @param timeHashColumnName name of time hash column to create
    */
  @throws(classOf[STException])
  def expandWithTimehash(ctx: SparkSession, df: Dataset[Row], timeBitDepth: Int, startTimeColumnName: String, endTimeColumnName: String, timeHashColumnName: String): Dataset[Row] = {
    expandWithTimehash(ctx, df, timeBitDepth, startTimeColumnName, endTimeColumnName, timeHashColumnName, 0L)
  }

  /**
    *
    * @param ctx                the spark session
    * @param df                 the dataframe
    * @param timeBitDepth       depth of time hash to add
    * @param startTimeColumnName      start time column
    * @param endTimeColumnName        end time column (may be null for instantaneous observations)
    * @param timeHashColumnName name of time hash column to create
    * @param timeDistance       distance in time to apply
    */
  @throws(classOf[STException])
  def expandWithTimehash(ctx: SparkSession,
                         df: Dataset[Row],
                         timeBitDepth: Int,
                         startTimeColumnName: String,
                         endTimeColumnName: String,
                         timeHashColumnName: String,
                         timeDistance: Long): Dataset[Row] = {
    val rdd = df.rdd

    val prevSchema = df.schema

    val currSchema = prevSchema.add(timeHashColumnName, DataTypes.LongType)

    val rddWithTimehash = rdd.flatMap(row => {
      val tsIdx = row.fieldIndex(startTimeColumnName)
      val startTs = row.getAs[Long](tsIdx)
      // Without an end column, the interval is the single instant startTs.
      var endTs = startTs
      if (endTimeColumnName != null) {
        val endTsIdx = row.fieldIndex(endTimeColumnName)
        endTs = row.getAs[Long](endTsIdx)
      }
      // The interval is widened by timeDistance on both sides. Example: 100..150 with distance 10
      // becomes 90..160.
      val begin: Long = startTs - timeDistance
      val end: Long = endTs + timeDistance
      val timehashes = TimeHash.longHashEncode(begin, end, timeBitDepth)
      val expandedRows = new collection.mutable.ArrayBuffer[Row]
      val thFieldIdx = currSchema.fieldIndex(timeHashColumnName)
      val origRow = row.toSeq
      timehashes.toArray.foreach(timehash => {
        expandedRows += Row.fromSeq(origRow ++ Array(timehash.asInstanceOf[Object])) // TODO explode instead?
      })

      expandedRows
    })

    val dft1 = ctx.createDataFrame(rddWithTimehash, currSchema)
    dft1
  }

  /**
    * @param geom the geometry
    * @param distance tolerance of cell coverage
    * @return the encoding depth
    */
  @throws(classOf[STException])
  def getEncodingDepth(geom: IGeometryEG, distance: Double): Int = {
    val hash = GeoHashEG.getInstance
    val geohashes = hash.geoHashCover(geom, distance)
    // The depth is the shallowest cell in the cover. An empty cover returns Integer.MAX_VALUE.
    var minSize = Integer.MAX_VALUE
    for (i <- 0 until geohashes.length)
      if (geohashes(i).size() < minSize) minSize = geohashes(i).size
    minSize
  }

  /**
    * @param geom the geometry
    * @return the encoding depth
    */
  @throws(classOf[STException])
  def getEncodingDepth(geom: IGeometryEG): Int = {
    val hash = GeoHashEG.getInstance
    val geohashes = hash.numberHashEncode(geom)
    var minSize = Integer.MAX_VALUE
    for (i <- 0 until geohashes.length)
      if (geohashes(i).size() < minSize) minSize = geohashes(i).size
    minSize
  }

  /**
    * compute the distance between two geometries
    *
    * @param ctx                the spark session
    * @param df                 the dataframe
    * @param geometryColumnName geometry column
    * @param geom2 the other geom
    * @param distanceColumnName     name of total distance column to create
    */
  @throws(classOf[STException])
  def expandWithDistance(ctx: SparkSession, df: Dataset[Row], geometryColumnName: String, geom2: IGeometryEG, distanceColumnName: String): Dataset[Row] = {
    val rdd = df.rdd

    val prevSchema = df.schema

    val currSchema = prevSchema.add(distanceColumnName, DataTypes.DoubleType)

    val rddWithDistance = rdd.map(row => {
      val geomIdx = row.fieldIndex(geometryColumnName)
      val geom1 = row.getAs[IGeometryEG](geomIdx)

      val distance = geom1.distance(geom2)

      val origRow = row.toSeq

      // The distance is appended last, matching the DoubleType column added at the end of
      // currSchema.
      Row.fromSeq(origRow ++ Array(distance.asInstanceOf[Object]))
    })
    val dfwd = ctx.createDataFrame(rddWithDistance, currSchema)
    dfwd
  }

  @throws(classOf[STException])
  def getGeohashBitDepthHistogram(ctx: SQLContext, df: DataFrame, dfGeometryColumnName: String, sampleFraction: Double): scala.collection.Map[Integer, Integer] = {
    def mapToPair(t: Row): (Integer, Integer) = {
      val geom = t.getAs[IGeometryEG](dfGeometryColumnName)
      val bitDepth = getEncodingDepth(geom)
      val bitDepthTuple: (Integer, Integer) = (bitDepth, 1) // initialize count of 1 for this bit depth
      bitDepthTuple
    }

    // Sampling is without replacement, and sampleFraction is the chance of keeping each row.
    val sampledDataFrame = df.sample(false, sampleFraction)

    val sampledRDD = sampledDataFrame.rdd

    val geohashCountRDD = sampledRDD.map { r: Row => {
      mapToPair(r)
    }
    }

    // Summing the per-row 1s gives the number of sampled geometries at each depth.
    val reducedRDD = geohashCountRDD.reduceByKey((x, y) => x + y)

    val result = reducedRDD.collectAsMap()
    result
  }

  @throws(classOf[STException])
  def getGeohashBitDepthHistogram(ctx: SQLContext, df: DataFrame, dfGeometryColumnName: String, distance: Double, sampleFraction: Double):
  scala.collection.Map[Integer, Integer] = {
    def mapToPair(t: Row): (Integer, Integer) = {
      val geom = t.getAs[IGeometryEG](dfGeometryColumnName)
      val bitDepth = getEncodingDepth(geom, distance)
      val bitDepthTuple: (Integer, Integer) = (bitDepth, 1) // initialize count of 1 for this bit depth
      bitDepthTuple
    }

    val sampledDataFrame = df.sample(false, sampleFraction)

    val sampledRDD = sampledDataFrame.rdd

    val geohashCountRDD = sampledRDD.map { r: Row => mapToPair(r)
    }

    val reducedRDD = geohashCountRDD.reduceByKey((x, y) => x + y)

    val result = reducedRDD.collectAsMap()
    result
  }

  /**
    * Compute a rough estimate of the average bit depth for the given dataset
    */
  @throws(classOf[STException])
  def getGeohashBitDepthAverage(ctx: SQLContext, df: DataFrame, dfGeometryColumnName: String, sampleFraction: Double): Int = {
    val geohashMap = getGeohashBitDepthHistogram(ctx, df, dfGeometryColumnName, sampleFraction)
    var avgBitDepth = 0
    var numValues = 0
    var geohashSum = 0
    for (k <- geohashMap.keySet) {
      val v = geohashMap.getOrElse(k, 0)
      val a = v * k
      geohashSum = geohashSum + (v * k)
      numValues = numValues + v
    }
    // The result is the floor of the count-weighted mean. Example: {20 -> 3, 22 -> 1} gives 82 / 4
    // = 20.5, so 20. An empty sample gives 0 / 0, which is NaN, and toInt turns that into 0.
    avgBitDepth = Math.floor(geohashSum * 1.0 / numValues).toInt
    avgBitDepth
  }

  def getGeoSchema(schema: StructType, geoColumnNames: List[String]): StructType = {
    val oldFields = schema.fields
    val fields = new Array[StructField](oldFields.length)
    var i = 0
    for (i <- 0 to fields.length - 1) {
      if (geoColumnNames.contains(oldFields(i).name)) {
        // The column is retyped to ST_Geometry with its name and nullability kept. All other
        // columns and the column order stay unchanged.
        fields(i) = DataTypes.createStructField(oldFields(i).name, new ST_Geometry(), oldFields(i).nullable)
      }
      else
        fields(i) = oldFields(i)
    }
    new StructType(fields)
  }

  @throws(classOf[STException])
  @throws(classOf[IOException])
  def applyGeoSchema(row: Row, schema: StructType): Row = {
    val objs = collection.mutable.ArrayBuffer.empty[Any]
    val fields = schema.fields
    var i = 0
    val stgtype = new ST_Geometry()

    for (i <- 0 to fields.length - 1) {
      // Columns are matched to row values by position, so the row must follow the schema's order.
      // Geometry columns are expected to hold WKT strings.
      if (fields(i).dataType.typeName.equalsIgnoreCase(stgtype.typeName)) {
        val geomStr = row.getAs[String](i)
        val my_reader = new WKTReader(AcceleratedGeometryFactoryEG.getInstance)
        val geom = my_reader.read(geomStr)
        objs += geom
      }
      else {
        objs += row.get(i)
      }
    }
    Row.fromSeq(objs)

  }

  @throws(classOf[STException])
  @throws(classOf[IOException])
  def applyGeoSchemaDropMalformed(df: DataFrame, schema: StructType, spark: SparkSession): DataFrame = {
    import spark.sqlContext.implicits._
    // status is the last column. The marking method skips it when parsing and appends it itself.
    val schema1 = schema.add(StructField("status", DataTypes.StringType, true))
    val marked_rdd = df.rdd.map(row => {
      // The reader is created inside the closure, so each task builds its own.
      val my_reader = new WKTReader(AcceleratedGeometryFactoryEG.getInstance)
      SpatialUtils.applyGeoSchemaMarkMalformed(row, schema1, my_reader)
    })
    val marked_df = spark.sqlContext.createDataFrame(marked_rdd, schema1)
    // Only rows where every geometry parsed are kept. Dropping status makes the result match the
    // given schema.
    marked_df.filter($"status".startsWith("SUCCESS"))
      .drop("status")
  }

  @throws(classOf[STException])
  @throws(classOf[IOException])
  def applyGeoSchemaMarkMalformed(row: Row, schema: StructType, reader: WKTReader): Row = {
    val objs = collection.mutable.ArrayBuffer.empty[Any]
    val fields = schema.fields
    var status = "SUCCESS"
    val stgtype = new ST_Geometry()
    // A placeholder geometry keeps a failed row aligned with the schema until the filter removes
    // it.
    val dummyGeom = reader.read("POINT (0.0 0.0)")
    // length - 2 stops before the trailing status field.
    for (i <- 0 to fields.length - 2) {
      if (fields(i).dataType.typeName.equalsIgnoreCase(stgtype.typeName)) {
        val geomStr = row.getAs[String](i)
        try {
          val geom = reader.read(geomStr)
          objs += geom
        } catch {
          case e: STException => {
            status = "FAILED. Failure in WKT read of  " + geomStr + "\n" +  e.getMessage
            objs += dummyGeom
          }
          case e: org.apache.spark.SparkException => {
            status = "FAILED. Failure in WKT read of  " + geomStr + "\n" + e.getMessage
            objs += dummyGeom
          }
          case e: Throwable => {
            status = "FAILED. Failure in WKT read of  " + geomStr + "\n"
            objs += dummyGeom
          }
        }
      }
      else {
        objs += row.get(i)
      }
    }
    objs += status
    Row.fromSeq(objs)
  }

  def inferGeoSchema(df: Dataset[Row]): StructType = {
    val reader = new WKTReader(AcceleratedGeometryFactoryEG.getInstance)
    // Types are inferred from the first row only. An empty Dataset throws here.
    val row = df.take(1)(0)

    val oldFields = df.schema.fields
    val fields = new Array[StructField](oldFields.length)
    var i = 0
    for (i <- 0 to fields.length - 1) {
      if (oldFields(i).dataType.typeName.equalsIgnoreCase(DataTypes.StringType.typeName)) {
        val value = row.getAs[String](i)
        var isGeom = false
        try {
          val eg = reader.read(value)
          isGeom = true
        } catch {
          // Any failure to read a string as WKT leaves the column as a string.
          case _: Throwable => isGeom = false
        }
        if (isGeom) {
          fields(i) = DataTypes.createStructField(oldFields(i).name, new ST_Geometry(), oldFields(i).nullable)
        } else
          fields(i) = oldFields(i)
      } else
        fields(i) = oldFields(i)
    }
    new StructType(fields)
  }

  /**
    * Expand rows with geohash according to geometry at given index with a resolution <= the provided index depth
    *
    * @param indexDepths        all index depths that we support
    */
  def expandWithGeohashAndDepth(ctx: SparkSession, df: Dataset[Row], geometryColumnName: String, indexDepths: Array[Int], numPartitions: Int): Array[Dataset[Row]] = {
    val dfList = collection.mutable.ArrayBuffer.empty[DataFrame]

    val rdd = df.rdd
    val prevSchema = df.schema
    val tmpSchema = prevSchema.add("geohash", DataTypes.LongType)
    val currSchema = tmpSchema.add("depth", DataTypes.IntegerType)

    // Sorting is required by getClosestDepth.
    val sortedDepths = indexDepths.sorted  //ASC order

    val rddWithGeohash = rdd.map { row => {
      val geomIdx = row.fieldIndex(geometryColumnName)
      val geom = row.getAs[IGeometryEG](geomIdx)

      val hash = GeoHashEG.getInstance
      val geohashes = hash.numberHashEncode(geom)
      // The greatest common prefix is the single cell that contains every cell of the geometry.
      val gcp = BitVector.greatestCommonPrefix(geohashes)
      // This is the deepest supported depth that the common prefix reaches, or -1 when the prefix
      // is shorter than every depth. Rows with -1 match no depth in the loop below and appear in
      // no output.
      val depth = getClosestDepth(gcp, sortedDepths)

      gcp.truncate(depth)
      val longBv: Long = gcp.getLongArray()(0)
      val origRow = row.toSeq
      val expandedRow = Row.fromSeq(origRow ++ Array(longBv.asInstanceOf[Object]) ++ Array(depth.asInstanceOf[Object]))
      expandedRow
    }
    }

    // Cached because the RDD is filtered once per depth in the loop below.
    rddWithGeohash.cache()
    val dfWithGeomCol = ctx.createDataFrame(rddWithGeohash, currSchema)

    for (d <- sortedDepths) {
      val dfg = dfWithGeomCol.filter(r => r.getAs[Any]("depth").equals(d))
      val pairRdd = dfg.rdd.map(r => (r.getAs[Long]("geohash"), r))
      // Range partitioning on the geohash puts rows with neighbouring cells in the same partition.
      // Boundaries are sampled from the keys of this depth only.
      val rp = new RangePartitioner(numPartitions, pairRdd)
      val partitionedRdd = pairRdd.partitionBy(rp)
      dfList += ctx.createDataFrame(partitionedRdd.map(_._2), currSchema)
    }
    dfList.toArray
  }

  // note this assumes that depths is sorted
  @throws(classOf[STException])
  private def getClosestDepth(bitVector: BitVector, depths: Array[Int]): Int = {
    var closestDepth = -1
    // With ascending depths, the last one that fits wins, giving the largest.
    depths.foreach { depth =>
      if (bitVector.size >= depth) closestDepth = depth
    }

    closestDepth
  }

  def loadLinuxNativeDependencies(): Unit = {
    //Check if proj and gdal already exists in path
    val lib1 = "libproj.so"
    val lib2 = "libgdalalljni.so"
    val lib3 = "libgdal.so.20"

    // The temp directory name starts with st_native_libs, so once it is on the path, later calls
    // return here without copying again.
    if ((System.getProperty("java.library.path").contains("proj.4") && System.getProperty("java.library.path").contains("gdal")) || System.getProperty("java.library.path").contains("st_native_libs")) {
      return
    }

    val os = System.getProperty("os.name").toLowerCase()
    if (os == "linux") {
      val generatedDir = Files.createTempDirectory("st_native_libs").toFile

      val temp1 = new File(generatedDir, lib1)
      // Libraries are looked up in a resource folder named after os.arch. A missing resource
      // yields null, which makes Files.copy throw the NullPointerException handled below.
      val is1 = getClass.getResourceAsStream("/" + System.getProperty("os.arch") + "/" + lib1)

      val temp2 = new File(generatedDir, lib2)
      val is2 = getClass.getResourceAsStream("/" + System.getProperty("os.arch") + "/" + lib2)

      val temp3 = new File(generatedDir, lib3)
      val is3 = getClass.getResourceAsStream("/" + System.getProperty("os.arch") + "/" + lib3)

      try {
        Files.copy(is1, temp1.toPath, StandardCopyOption.REPLACE_EXISTING)
        Files.copy(is2, temp2.toPath, StandardCopyOption.REPLACE_EXISTING)
        Files.copy(is3, temp3.toPath, StandardCopyOption.REPLACE_EXISTING)
      } catch {
        case e: IOException =>
          temp1.delete()
          temp2.delete()
          temp3.delete()
          throw new STException(e.getMessage)

        case e: NullPointerException =>
          temp1.delete()
          temp2.delete()
          temp3.delete()
          throw new FileNotFoundException("Native libraries not found inside JAR")

      } finally {
        if (is1 != null) is1.close()
        if (is2 != null) is2.close()
        if (is3 != null) is3.close()
      }

      try{
        System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + generatedDir.getAbsolutePath)
        // clear the cached library paths so the updated java.library.path is picked up
        val declaredFields = classOf[ClassLoader].getDeclaredFields
        var containsSysPaths = false
        for (f <- declaredFields){
          if (f.toString.contains("sys_paths")){
            containsSysPaths = true
          }
        }
        if (containsSysPaths){
          val fieldSysPath = classOf[ClassLoader].getDeclaredField( "sys_paths" )
          fieldSysPath.setAccessible( true )
          fieldSysPath.set(null, null)
        }
        // Only lib3 is loaded here by absolute path. The other two copied libraries are reachable
        // only through the extended library path.
        System.load(generatedDir.getAbsolutePath + File.separator+ lib3)

      } catch {
        case e: IOException =>
          throw new STException(e.getMessage)
      }
    }

  }

}
