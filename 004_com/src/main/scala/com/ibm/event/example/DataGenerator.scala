/*
 * Builds Spark Rows of random sample values that match a given StructType, one column at a time.
 * generateRow does the work: it switches on each field's data type and, for numeric columns, on
 * the field name, drawing values from getRandomLongValue with the bounds in fieldRanges or from
 * the shared key and user-id counters. generateRows, generateRowsInParallel and
 * generateSatelliteRows call it once per row, passing a timestamp or PKID for that row; with a
 * base of 1000 and three rows, the timestamps are 1001, 1002 and 1003. The random generator and
 * both AtomicLong counters live on the object, so every caller and thread shares them for the life
 * of the JVM.
 */
package com.ibm.event.example

import java.nio.charset.Charset
import java.sql.{Date, Timestamp}

import scala.collection.immutable.Map
import scala.collection.mutable.ListBuffer
import scala.collection.parallel.ParSeq
import scala.util.control.Breaks._

import org.apache.spark.sql.Row
import org.apache.spark.sql.types._

import com.ibm.event.catalog.TableSchema
import com.ibm.event.rollup.Roller

/**
 * Helper functions to generate sample data
 */
object DataGenerator {
  /**
   * A single generator serves every method and is seeded from the clock when the object
   * initialises, so values differ from one run to the next.
   */
  private val rand = scala.util.Random
    rand.setSeed(System.currentTimeMillis)

  // field names
  private val userId     = "USERID"
  private val categoryId = "CATEGORYID"
  private val eventid    = "EVENTID"
  private val keybucket  = "KEYBUCKET"
  private val timebucket = "TIMEBUCKET"
  private val date       = "DATE"
  private val satID      = "SATID"
  private val pkid       = "PKID"
  private val timeStamp  = "TIMESTAMP"

  // this is when the event was ingested
  private val timeShown    = "TIMESHOWN"
  private val ingestStream = "INGESTSTREAM"

  /**
   * Exclusive upper bound for the keybucket branch of getRandomLongValue; nothing here reassigns
   * it, so that branch yields 0 to 99.
   */
  private var numRowsInner: Int = 100

  // valid ranges for some specific fields
  private val fieldRanges = Map(
    eventid    -> (0L, 10000L),
    keybucket  -> (0L, 100000L),
    timebucket -> (0L, 1000000L),
    userId     -> (0L, 2000000000L),
    categoryId -> (0L, 5L),
    /**
     * 01/01/1970 -> 01/01/2050: This is because this is assuming a long type field
     * is giving random timestamp to this field instead of reading the system clock
     */
    date      -> (0L, 2524608000000L),
    timeStamp -> (0L, 2524608000000L),
    satID     -> (1L, 24L),
    pkid      -> (1L, 20000L)
  )

  /**
   * Begin-time and TIMESHOWN get the current clock time and the previous-TSN field gets 0. Other
   * names take abs(x) % (high - low) + low, a value in [low, high); for example, CATEGORYID with
   * (0, 5) gives 0 to 4, and SATID with (1, 24) gives abs(x) % 23 + 1, so 1 to 23.
   */
  private def getRandomLongValue(field: String): Long = {
    /*
     * NOTE: Please make sure these attributes are of long data type in the database table.
     */
    if (field == Roller.beginTimeField) {
      // set the beginTime to the time when ingestion actually happens
      System.currentTimeMillis()
    } else if (field == Roller.prevTSNField) {
      // initialized the tsnField to 0
      0L
    } else if(field == timeShown) {
      // ingestion timestamp
      System.currentTimeMillis()
    } else if (field == keybucket) {
      rand.nextInt(numRowsInner)
    } else {
      val range = fieldRanges.get(field)
      if (range.isDefined)
        math.abs(rand.nextLong) % (range.get._2 - range.get._1) + range.get._1
      else
        // Names with no entry in fieldRanges get any long, negatives included.
        rand.nextLong
    }
  }

  /**
   * start the thread-safe key and user id counters from the lower bound
   * of their ranges in fieldRanges
   */
  private val nextKey = new java.util.concurrent.atomic.AtomicLong(fieldRanges(keybucket)._1)
  /**
   * Atomic counters give rows built in parallel distinct, rising keys and user ids. Both start at
   * 0 and are never reset, so later calls continue where earlier ones stopped.
   */
  private val nextUserId = new java.util.concurrent.atomic.AtomicLong(fieldRanges(userId)._1)

  /**
   * The for-yield builds all rows eagerly before the iterator is returned, and timestamp and pkID
   * keep their defaults of 0.
   */
  private def getRowGeneratorIterator(tableSchema: TableSchema,
      numRows: Int, ingestStreamID: Int = 0,
      randomUserID: Boolean = false): Iterator[Row] = {

    (for (i <- 0 until numRows)
      yield generateRow(tableSchema.schema, ingestStreamID, randomUserID)).iterator
  }

  /**
   * Generates an event with random values appropriate for the specified schema
   *
   * @param schema The schema of the event to be generated
   * @param threadID The id of the calling thread
   * @return a single randomly generated event
   */
  def generateRow(schema: StructType, threadID: Int = 0, randomUserID: Boolean = false,
    timestamp: Long = 0L, pkID: Long = 0L): Row = {
    // Fields are mapped in schema order so that Row.fromSeq puts each value at its column's
    // position.
    val fields = schema.fields.map { field: StructField =>
      val name: String = field.name
      field.dataType match {
        case IntegerType =>
          name match {
            case `ingestStream` =>
              // put ingest thread number in a field as it could be used in queries
              threadID
            // An IntegerType SATID column takes threadID, so the SATID bounds in fieldRanges do
            // not apply to it.
            case `satID` =>
              // put ingest thread number in a field as it could be used in queries as equality
              // comparison
              threadID
            case `pkid` =>
              // setting an explicit pkID
              if (pkID > 0) pkID.toInt else getRandomLongValue(name).toInt
            case _ =>
              getRandomLongValue(name).toInt
          }
        case ByteType     => rand.nextInt().toByte
        case FloatType     => rand.nextFloat()
        case ShortType    => rand.nextInt().toShort
        case DoubleType    => rand.nextDouble()
        // Timestamp and date columns draw random epoch milliseconds from the TIMESTAMP and DATE
        // bounds whatever the column is named, unlike a LongType TIMESTAMP column, which takes the
        // timestamp argument.
        case TimestampType => new Timestamp(getRandomLongValue(timeStamp))
        case DateType      => new Date(getRandomLongValue( date))
        case BooleanType   =>
          // A nullable boolean is null when nextInt() % 5 == 0, about one time in five; a
          // non-nullable boolean is never null.
          if (field.nullable && rand.nextInt() % 5 == 0)
            null
          else
            rand.nextBoolean()
        case LongType =>
          /*
           * The timestamp field takes the given timestamp, the key bucket and
           * (unless random) the user id come from sequential counters.
           */
          name match {
            case `timeStamp` =>
              timestamp
            case `userId` =>
              // With randomUserID the value falls in [0, 2000000000); otherwise the shared
              // counter hands out 0, 1, 2 and so on across all calls.
              if (randomUserID) getRandomLongValue(name)
              else nextUserId.getAndIncrement()
            case `keybucket` =>
              nextKey.getAndIncrement
            case _ =>
              getRandomLongValue(name)
          }
        case StringType    =>
          // Strings hold 0 to 14 alphanumeric characters, so empty strings occur.
          val bytes = rand.alphanumeric.take(rand.nextInt(15)).mkString("").getBytes(Charset.
            forName("UTF-8"))
          new String(bytes)

        // the next types are used for testing nested structures

        // only one level of nesting is currently supported.
        case ArrayType(IntegerType, _) =>
          // Arrays and maps get 1 to 5 random entries.
          val n = rand.nextInt(5) + 1
          1 to n map (_ => rand.nextInt())
        case MapType(IntegerType, LongType, _) =>
          val n = rand.nextInt(5) + 1
          (1 to n map (_ => (rand.nextInt(), rand.nextLong()))).toMap
        case t =>
          // Any other type, including arrays or maps with other element types, stops the whole row
          // with an exception that names the field.
          throw new Exception(s"unsupported type in requestDataSimulation: $field")
      }
    }
    Row.fromSeq(fields)
  }

  /**
   * Generates a sequence of events with random values appropriate for the specified schema
   * in parallel
   *
   * @param schema The schema of the event to be generated
   * @param timestamp base value of the timeStamp field, offset by the row number
   * @param numRows number of rows to be generated
   * @return the randomly generated events
   */
  def generateRowsInParallel(schema: StructType, numRows: Int, threadID: Int = 0,
                             randomUserID: Boolean = false,
                             timestamp: Long = 0L): ParSeq[Row] = {
    (1 to numRows).par.map(i => generateRow(schema, threadID, randomUserID, i + timestamp))
  }

  /**
   * Generate one row per PKID in the configured PKID range
   * @param schema schema of the satellite table
   * @param threadID threadID used possibly for partitioning in the future
   * @param timestamp the timestamp field
   * @return a Seq[Row] containing one row per PKID
   */
  def generateSatelliteRows(schema: StructType, threadID: Int = 0, timestamp: Long = 0L):
    Seq[Row] = {

    // Without a PKID entry the range falls back to (1, 1), giving one row. With (1, 20000),
    // numRows is 20000 and each PKID from 1 to 20000 gets exactly one row, so the upper end is
    // included here, unlike in getRandomLongValue.
    val (startPKID, endPKID) = fieldRanges.getOrElse(pkid, (1L, 1L))
    val numRows = 1 + endPKID - startPKID
    var rowNumber = 1
    val resultBatches = ListBuffer[Row]()
    // The while and break stop once numRows rows exist. Since the inner loop covers exactly
    // numRows PKIDs, a single pass fills the buffer.
    breakable {
      while (rowNumber <= numRows) {
        for (pkID: Long <- startPKID to endPKID) {
          if (rowNumber <= numRows) {
            resultBatches += generateRow(schema, threadID,
              randomUserID = false, timestamp, pkID)
            rowNumber += 1
          } else {
            break
          }
        }
      }
    }
    resultBatches.toSeq
  }

  /**
   * Generates a sequence of events with random values appropriate for the specified schema.
   *
   * @param schema The schema of the event to be generated
   * @param numRows number of rows to be generated
   * @return the randomly generated events
   */
  def generateRows(schema: StructType, numRows: Int, threadID: Int = 0,
    randomUserID: Boolean = false, minTimestamp: Long = 0L): Seq[Row] = {
    (1 to numRows).map(n => generateRow(schema, threadID, randomUserID, n + minTimestamp))
  }

  /**
   * Returns the (low, high) bounds used for a column name's random values, or (0, 0) when the name
   * has no entry.
   */
  def getFieldRange(colName: String): (Long, Long) = {
    fieldRanges.getOrElse(colName, (0L, 0L))
  }
}
