/*
 * Command-line check that runs one operation against the database adminRoleDB and its table T1,
 * under the user and password given on the command line. The operation is one of: create or drop
 * the database or table, insert 1024 random rows, or count the rows through Spark SQL. main sets
 * the connection configuration first and then dispatches on the operation name. Most failures
 * print a message and go through errorExit, which cleans up EventContext and exits with status 1.
 * A finished run cleans up and exits with 0.
 */
package com.ibm.event.example

import java.sql.{Date, Timestamp}

import com.ibm.event.api.EventException
import com.ibm.event.catalog.ResolvedTableSchema
import com.ibm.event.catalog.TableSchema
import com.ibm.event.common.ConfigurationReader
import com.ibm.event.oltp.{EventContext, InsertResult}
import org.apache.spark.sql.ibm.event.EventSession
import org.apache.spark.sql.types._
import org.apache.spark.sql.Row
import org.apache.spark.{SparkConf, SparkContext}

import java.nio.charset.Charset
import scala.concurrent.duration.{Duration, _}
import scala.concurrent.{Await, Future}
import scala.util.Random

object TestAdminRole {
  /**
   * Widens an Int to Long, so values never leave the Int range.
   */
  private def getRandomLongValue(): Long =
    rand.nextInt()

  /**
   * Uses the shared scala.util.Random generator. It is seeded with the start time, so every run
   * produces different rows.
   */
  private val rand = Random
  val seed = System.currentTimeMillis
  rand.setSeed(seed)

  /**
   * Builds one row with a value per schema field, in field order, so the row lines up with the
   * schema. Byte fields are always null, and any type not listed here throws.
   */
  private def generateRow(schema: StructType): Row = {
    val fields = schema.fields.map { field: StructField =>
      field.dataType match {
        case IntegerType => rand.nextInt
        case ByteType => null
        case FloatType => rand.nextFloat
        case ShortType => rand.nextInt.toShort
        case DoubleType => rand.nextDouble
        case BooleanType => rand.nextBoolean
        case LongType =>
          val someLong = getRandomLongValue()
          // Even draws become null and odd draws are kept, so 4 gives null and 7 gives 7L. Roughly
          // half the long values end up null.
          if (someLong % 2 == 0) null else someLong
        // The Int is read as milliseconds, so dates stay within about 24.8 days of the epoch.
        case DateType => new Date(rand.nextInt)
        case TimestampType =>
          val key = rand.nextInt
          new Timestamp(Math.abs(key))
        case StringType =>
          val bytes =
            // Builds an alphanumeric string of 0 to 9 characters.
            rand.alphanumeric.take(rand.nextInt(10)).mkString("").getBytes(Charset.forName("UTF-8"))
          new String(bytes)
        case _ => throw new Exception("unsupported type in requestDataSimulation: " + field)
      }
    }
    Row.fromSeq(fields)
  }

  /**
   * Range.map builds every row before the iterator is returned, so all numRows rows are held in
   * memory at once.
   */
  private def getRowGeneratorIterator(schema: StructType, numRows: Int): Iterator[Row] =
    (0 until numRows).map(r => generateRow(schema)).iterator

  def dropDataBase(dbName: String): Unit = {
    try {
      val result = EventContext.dropDatabase(dbName)
      if(result.isDefined)
        // sys.error throws a RuntimeException carrying the returned error. The Exception case
        // below catches it and exits with status 1.
        println(result.map(e => {sys.error(e.toString)}))
    }
    catch {
      case e: Exception =>
        println("######### Exception during DROP DATABASE processing ########")
        println(e.getMessage)
        errorExit()
      case ee: EventException =>
        println("######### EventException during DROP DATABASE processing ########")
        println(ee.getMessage)
        errorExit()
      case r: ExceptionInInitializerError =>
        println("######## DROP DATABASE - received java.lang.ExceptionInInitializerError#######")
        if (r.getMessage != null)
          println("DROP DATABASE Error:" + r.getMessage)
        if (r.getException.getMessage != null)
          println("DROP DATABASE Error:" + r
            .getException
            .getMessage)
        if (r.getException.getCause != null)
          println("DROP DATABASE Error Cause:" + r
            .getException
            .getCause
            .getMessage)
        errorExit()
      case r: RuntimeException =>
        println("######### Not Connected - received java.lang.RuntimeException ########")
        errorExit()
      case t: Throwable =>
        println("######### Not Connected - received Throwable ########")
        errorExit()
    }
    // Reached only on success, because every catch branch exits through errorExit.
    EventContext.cleanUp()
    println("drop Database Successful")
  }

  def createDataBase(dbName: String): Unit = {
    try {
      EventContext.createDatabase(dbName)
      println(s"\ncreated database $dbName and established OLTP context")
    }
    catch {
      case e: Exception =>
        println(e.getMessage)
        errorExit()
    }
  }

  /**
   * Unlike the other operations, a failure here only prints its message and returns without
   * exiting. This lets DROP-SELECT go on to the select step.
   */
  def dropTable(tabName: String, dbName: String): Unit = {
    val context = EventContext.getEventContext(dbName)

    try {
      // drop table
      val res = context.dropTable(tabName)
      if(res.isDefined) {
        printf("Error dropping table %s\n", tabName)
        // The thrown error is caught just below and its message printed.
        println(res.map(e => {sys.error(e.toString)}))
      } else {
        printf("Table %s successfully dropped\n", tabName)
      }
    }
    catch {
      case e: Exception =>
        println(e.getMessage)
    }
  }

  def createTable(tabName: String, dbName: String, tabSchema: TableSchema): Unit = {
    val context = EventContext.getEventContext(dbName)

    try {
      val res = context.createTable(tabSchema)
      if(res.isDefined) {
        printf("Error creating table %s\n", tabName)
        // The thrown error lands in the catch below, which exits with status 1.
        println(res.map(e => {sys.error(e.toString)}))
      } else {
        printf("Table %s successfully created\n", tabName)
      }
    }
    catch {
      case e: Exception =>
        println(e.getMessage)
        errorExit()
    }
  }

  def ingest(tabName: String, dbName: String, tabSchema: TableSchema): Unit = {
    // Every ingest inserts a fixed batch of 1024 rows.
    val numRows = 1024
    val context = EventContext.getEventContext(dbName)
    val tabCtx: ResolvedTableSchema = context.getTable(tabName)

    val rowIterator = getRowGeneratorIterator(tabSchema.schema, numRows)
    // The rows are generated from tabSchema, so their field order must match the table that was
    // resolved by name.
    val future1: Future[InsertResult] = context.batchInsertAsync(tabCtx, rowIterator.toIndexedSeq)
    println("waiting for batch insert to complete...")
    // Blocks with no timeout until the asynchronous insert finishes. The result's failed flag is
    // the only outcome that gets reported.
    val result1 = Await.result(future1, Duration.Inf)

    if (result1.failed)
      println("batch insert incomplete")
    else
      println("batch insert complete")
  }

  def select(tabName: String, dbName: String, tabSchema: TableSchema): Unit = {
    try {
      // Takes the Spark master from the MASTER environment variable and falls back to local[3]
      // when it is unset.
      val sc = new SparkContext(new SparkConf().setAppName("TestAdminRole").setMaster(
        Option(System.getenv("MASTER")).getOrElse("local[3]")))
      val sqlContext: EventSession = new EventSession(sc, dbName)
      sqlContext.openDatabase()
      sqlContext.setQueryReadOption("SnapshotNone")
      val ads = sqlContext.loadEventTable(tabName)
      // Registers the loaded table under its own name, so the SQL below can refer to T1 directly.
      ads.createOrReplaceTempView(tabName)
      // Returns a single row holding the count, which the loop below prints.
      val results = sqlContext.sql(s"SELECT count(*) " + " from " + tabName)
      results.show(50,false)
      val rows = results.collect().iterator
      while (rows.hasNext) {
        val row = rows.next
        println(s"Row output: ${row(0)}")
      }
    }
    catch {
      case e: Exception =>
        println("EXCEPTION: during select...")
        println(e.getMessage)
        errorExit()
    }
  }

  /**
   * Releases EventContext resources before exiting with status 1. Callers rely on it never
   * returning.
   */
  def errorExit(): Unit = {
    EventContext.cleanUp()
    sys.exit(1)
  }

  def main(args: Array[String]) :Unit = {
    // tool expects these arguments
    if (args.length < 3) {
      System.err.println("Usage: <prog> <user> <password> <operation>")
      System.exit(1)
    }
    // Binds the first three arguments; any further arguments are ignored.
    val Array(user, passwd, op, _*) = args
    val tabName = "T1"
    val dbName = "adminRoleDB"
    val tabSchema =
      TableSchema(tabName,
        StructType(
          Array(StructField("c_anInt", IntegerType, true),
            StructField("c_aLong", LongType, true),
            StructField("c_aTS", TimestampType, true),
            StructField("c_aByte", ByteType, true),
            StructField("c_aString", StringType, true),
            StructField("c_aFl", FloatType, true))
        ), Seq("c_anInt"), Seq("c_anInt", "c_aFl"))

    // Connection settings are applied before dispatch, so every operation uses these credentials
    // without SSL.
    ConfigurationReader.setSSLEnabled(false)
    ConfigurationReader.setEventUser(user)
    ConfigurationReader.setEventPassword(passwd)
    ConfigurationReader.setConnectionEndpoints("localhost:18730;localhost:5555,localhost:5556,localhost:5557")

    op match {
      case "DROPDB" =>
        dropDataBase(dbName)
      case "CREATEDB" =>
        createDataBase(dbName)
      case "CREATETAB" =>
        createTable(tabName, dbName, tabSchema)
      case "DROPTAB" =>
        dropTable(tabName, dbName)
      case "INGEST" =>
        ingest(tabName, dbName, tabSchema)
      case "SELECT" =>
        select(tabName, dbName, tabSchema)
      case "DROP-SELECT" =>
        // For the user admin this operation does nothing. Any other user drops the table and then
        // runs the count.
        if (user != "admin") {
          dropTable(tabName, dbName)
          select(tabName, dbName, tabSchema)
        }
      // An unrecognised operation is ignored, and the run still ends with status 0.
      case _ =>
    }
    EventContext.cleanUp
    sys.exit(0)
  }
}
