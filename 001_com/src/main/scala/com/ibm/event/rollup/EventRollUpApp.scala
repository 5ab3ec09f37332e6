/*
 * Runs an endless roll-up service that, on each pass, reads the first Event Store database from
 * ZooKeeper, lists its tables and runs one RollerProcess round for each table. At startup main
 * takes the connection endpoints and an optional frequency, sets the controller's period, and
 * builds one SparkSession, with Hive support only when a metastore URI is configured. For each
 * table, two Long columns are put in front of the schema. The output directory is the Hive table
 * location when its partition keys match the sharding columns, and otherwise a fixed path under
 * the database's shared path. A fatal roller exception ends the process, while other errors are
 * logged and the loop goes on, with EventContext cleaned up and the controller told that each pass
 * ended.
 */
package com.ibm.event.rollup

import com.ibm.event.catalog.{HCatalogClient, ResolvedTableSchema}
import com.ibm.event.common.{ConfigurationReader, Logging}
import com.ibm.event.coordination.{Database, Manager, ZkCoordinator, ZkUtil}
import com.ibm.event.oltp.EventContext
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.hadoop.fs.permission.FsPermission
import org.apache.hadoop.hive.conf.HiveConf
import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.sql.types._
import org.apache.spark.sql.SparkSession

object EventRollUpApp extends Logging {

  /**
   * These counters live as long as the process and gather figures from every pass and table.
   */
  private val rollupMetrics = new Metrics()
  /**
   * Its period is set in main before the loop starts, and iterationStart and iterationComplete
   * wrap each pass of the loop.
   */
  private val rollupController = new Controller(0)

  /**
   * The exit status is 1, since this is only used on the fatal path.
   */
  private def eventRollupExit(cleanup: Boolean): Unit = {

    // Callers pass false before any EventContext exists, from Spark session setup, and true from
    // the fatal roller path inside the loop.
    if (cleanup) EventContext.cleanUp()
    System.exit(1)
  }

  /**
   * Turns seconds into milliseconds. The command argument comes first and is used as given, then a
   * positive configured frequency, then the default. For example, an argument of 30 gives 30000,
   * and a configured value of 0 with no argument falls through to the default.
   */
  private def getRollupFreqTime(commandArgOpt: Option[Long]): Long = {
    if (commandArgOpt.isDefined) {
      commandArgOpt.get * 1000
    } else if (ConfigurationReader.rollerFrequency > 0) {
      ConfigurationReader.rollerFrequency * 1000
    } else {
      ConfigurationReader.DefaultForRollerFrequency * 1000
    }
  }

  private def createSparkSession(hcat: Option[HCatalogClient]) : SparkSession = {

    if (hcat.isEmpty) {
      SparkSession.builder().appName("EventRollUpApp SparkSession")
        .getOrCreate()
    } else {
      // The URI is read back from the HiveConf built in getHCat, so both use the same metastore.
      val hiveMetastoreURIS: String = hcat.get.getHiveConf.getVar(HiveConf.ConfVars.METASTOREURIS)
      val hiveDatabase: String = getHiveDatabase
      val session = SparkSession.builder().appName("EventRollUpApp Hive SparkSession")
        .config("hive.metastore.uris", hiveMetastoreURIS).enableHiveSupport().getOrCreate()
      try {
        // If the database cannot be selected, the process exits without EventContext cleanup,
        // since none has been created yet.
        session.sql("use " + hiveDatabase)
      } catch {
        case e: Exception =>
          logError("Could not connect to Hive Metastore Database: " + hiveDatabase + " " + e.getMessage)
          eventRollupExit(false)
      }
      session
    }
  }

  private def getHiveDatabase: String = {
    val hiveDatabase: String = ConfigurationReader.hiveMetastoreDB

    // An empty configured name falls back to Hive's "default" database.
    if (hiveDatabase.isEmpty) {
      logWarning("Hive Metastore Database name not found, using 'default' database ")
      val HIVE_DEFAULT_DATABASE = "default"
      HIVE_DEFAULT_DATABASE
    } else {
      logInfo("Hive Metastore Database : " + hiveDatabase)
      hiveDatabase
    }
  }

  private def getHCat: Option[HCatalogClient] = {

    val hiveMetastoreURIS = ConfigurationReader.hiveMetastoreURIS
    if (hiveMetastoreURIS.isEmpty) {
      None
    } else {
      logInfo("Using external Hive Metastore")
      // create /tmp/hive with 777 so that the application has permission to use it
      val HIVE_TMP_PATH = "/tmp/hive"

      val hiveTmpPath: Path = new Path(HIVE_TMP_PATH)
      // SparkContext is created before the SparkSession, so the later builder's getOrCreate takes
      // up this running context.
      val sc = new SparkContext(new SparkConf())
      val fs: FileSystem = FileSystem.get(sc.hadoopConfiguration)
      // The static mkdirs sets the permission after creating the directory, so the umask does not
      // narrow it.
      FileSystem.mkdirs(fs, hiveTmpPath, new FsPermission("777"))

      val hConf: HiveConf = new HiveConf()
      hConf.setVar(HiveConf.ConfVars.METASTOREURIS, hiveMetastoreURIS)
      val hcat: HCatalogClient = new HCatalogClient(hConf)
      Some(hcat)
    }
  }

  private def getCurrentRolledDirNonHive(dbPath: String, tableName: String) : String = {

    // For example, dbPath "/d" and table "t" give "/d/data/t/optimized/current".
    s"$dbPath/data/$tableName/optimized/current"
  }

  /**
   * The Boolean is true only when the Hive table location was used, and the caller passes it on to
   * RollerProcess.
   */
  private def getCurrentRolledDir(hcat: Option[HCatalogClient], dbPath: String,
    tableSchema: ResolvedTableSchema): (Boolean, String) = {

    if ( hcat.isEmpty) {
      (false, getCurrentRolledDirNonHive(dbPath, tableSchema.tableName))

    } else {

      try {
        val hTable = hcat.get.getTable(getHiveDatabase, tableSchema.tableName)
        val hPartSize = hTable.getPartitionKeysSize
        // The partition keys must match the sharding columns first in count and then by name at
        // each position, ignoring case. Any mismatch is thrown and caught below, which falls back
        // to the non-Hive path.
        if (hPartSize != tableSchema.shardingColumns.length) {
          logError("Number of Partition columns from Hive does not match with Event Store Sharding columns")
          throw new Exception("Hive and EventStore mismatch")
        }

        val hPartCols = hTable.getPartitionKeys
        for (i <- 0 until hPartSize) {
          val hCol = hPartCols.get(i).getName
          val sCol = tableSchema.shardKeySchema(i).name
          if (sCol.toLowerCase != hCol.toLowerCase) {
            logError("Partition columns from Hive does not match with Event Store Sharding columns")
            throw new Exception("Hive and EventStore mismatch")
          }
        }
        val hLocation = hTable.getSd.getLocation

        val HIVE_LOCATION_ROOTPATH = "/ibm/htap/"
        // need path from /ibm/htap
        (true, hLocation.substring(hLocation.indexOf(HIVE_LOCATION_ROOTPATH)))

      } catch {
        case e: Exception =>
          logWarning("Could not locate table in Hive Metastore: " + e.getMessage)
          (false, getCurrentRolledDirNonHive(dbPath, tableSchema.tableName))
      }
    }
  }

  private def getDatabase: (String, String) = {
    val zkCoordinator: ZkCoordinator = new Manager(new ZkUtil().getLegacyEnsemble).getCoordinator
    // The coordinator is released on both the success and the failure path, and the error is
    // rethrown after release.
    val dblist: Array[Database] = try {
      zkCoordinator.getDatabases
    } catch {
      case e: Throwable =>
        zkCoordinator.release()
        throw e
    }
    zkCoordinator.release()
    // if dblist is empty, then we don't have any databases in the system
    if (dblist.isEmpty) {
      logInfo("Database not found in Event Store")
      throw new Exception("No database's found")
    }
    (dblist(0).getName, dblist(0).getSharedPath)
  }

  def main(args: Array[String]) {

    // Both endpoints are required, and the third argument, the frequency in seconds, is optional.
    if (args.length < 2) {
      println("usage: <connectionEndPoint> <zkConnection> [<rollerFrequencyInSec>]")
      System.exit(1)
    }

    ConfigurationReader.setConnectionEndpoints(args(0))
    ConfigurationReader.setZkConnectionEndpoints(args(1))
    val userRollerFreqOpt: Option[Long] =
      if (args.length > 2) Some(args(2).toLong)
      else None

    val rollupPeriodTime = getRollupFreqTime(userRollerFreqOpt)
    rollupController.setIterationFreqTime(rollupPeriodTime)
    org.apache.log4j.Logger.getLogger("").setLevel(org.apache.log4j.
          Level.toLevel(ConfigurationReader.blusparkLoggerLevel));

    logWarning(s"Roller period time = $rollupPeriodTime")

    val hcat: Option[HCatalogClient] = getHCat
    val spark = createSparkSession(hcat)
    // Resolved once and handed to every RollerProcess built in the loop.
    val hiveDatabase: String = getHiveDatabase

    while (true) {
      rollupController.iterationStart()

      try {
        // Get the database from Event Store
        val (dbname, dataGroomDir) = getDatabase
        logInfo("DB directory = " + dataGroomDir)
        rollupMetrics.setCurrentDatabaseAccessed(dbname)
        // Get the tables from the database
        val eventContext = EventContext.getEventContext(dbname)
        logInfo("Get DB tables and setup roller process for each")

        val tableAndSchemaList = eventContext.getTableNamesAndSchemas
        tableAndSchemaList.foreach { case (tableName, esSchema) =>

          logInfo(s"Found a new table = $tableName")
          logInfo(s"Original schema = $esSchema")

          // These go in front of the table's own columns, so a schema (a, b) becomes (beginTime,
          // prevTSN, a, b). Only prevTSN is nullable.
          val newFieldArray = Array(
            StructField(Roller.beginTimeField, LongType, false),
            StructField(Roller.prevTSNField, LongType, true))

          val tableSchema = new ResolvedTableSchema(esSchema.tableName,
            StructType(newFieldArray ++ esSchema.schema.fields), null,
            esSchema.shardingColumns, esSchema.pkColumns, esSchema.tableID,
            esSchema.tableGroupName, esSchema.tableGroupID, esSchema.numShards,
            esSchema.tableIndexes, esSchema.pkIndex, esSchema.partitionKeys)

          logInfo(s"Resolved schema = $tableSchema")

          val groomedDir = dataGroomDir + "/data/" + tableSchema.tableName + "/preShared"
          val fileListDir = dataGroomDir + "/data/" + tableSchema.tableName + "/optimized/filelist"

          val (useExternalHiveMetaStore, currentDir) =
            getCurrentRolledDir(hcat, dataGroomDir, tableSchema)

          logInfo(s"For table ${tableSchema.tableName} the groomDir is: " + groomedDir)
          logInfo(s"For table ${tableSchema.tableName} the currentDir is: " + currentDir)
          logInfo(s"For table ${tableSchema.tableName} the fileListDir is: " + fileListDir)

          val numShards = eventContext.getNumShards(tableSchema)
          // Shard ids run from 0 up to numShards - 1, so 4 shards give [0, 1, 2, 3].
          val shards = (0 until numShards).toArray
          val defaultParallelism = 5
          val needTimeTravel = false
          val usedForFWWOnly = true

          val tableRollerProcess = new RollerProcess(spark, dbname, shards,
            tableSchema, groomedDir, currentDir, fileListDir, defaultParallelism,
            needTimeTravel, usedForFWWOnly, useExternalHiveMetaStore, hiveDatabase)

          val startTime = System.currentTimeMillis()
          try {
            logInfo("Perform rollup for table: " + tableSchema.tableName)
            rollupMetrics.setCurrentTableRolled(tableSchema.tableName)
            tableRollerProcess.oneRoundRollUp()
          } catch {
            // A fatal roller error stops the whole service, with EventContext cleanup.
            case e: EventRollUpFatalException =>
              logError(s"Fatal error while running roller process: ${e.getMessage} " + e.printStackTrace())
              eventRollupExit(true)
            // Any other error is counted as a failed table, and the loop moves on to the next
            // table.
            case e: Exception =>
              logError(s"Error while running roller process: ${e.getMessage} " + e.printStackTrace())
              // log the error and continue on with the other tables
              rollupMetrics.incrTableRolledFailure()
          } finally {
            // Runs after success or a non-fatal failure, so every such table is cleaned up and its
            // elapsed milliseconds are recorded.
            tableRollerProcess.cleanup()
            val endTime = System.currentTimeMillis()
            val rollupTime = endTime - startTime
            rollupMetrics.tableRollComplete(rollupTime)
          }
        }

      } catch {
        case e: Exception =>
          logError(s"Error during roller iteration: ${e.getMessage} " + e.printStackTrace())
      } finally {
        // EventContext state is released after every pass, whether it succeeded or not, before the
        // controller is told the pass is complete.
        EventContext.cleanUp()
        rollupController.iterationComplete()
      }
    }
  }
}
