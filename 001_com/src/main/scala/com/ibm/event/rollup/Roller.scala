package com.ibm.event.rollup

import java.io.PrintWriter

import scala.collection.mutable.ArrayBuffer

import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.JoinedRow
import org.apache.spark.sql.execution.datasources.parquet.ibmevent.{EventParquetFileReader, EventParquetFileWriter}
import org.apache.spark.sql.types.StructType

import com.ibm.event.catalog.ResolvedTableSchema
import com.ibm.event.common.Logging
import com.ibm.event.oltp.EventContext

/** Columns the roller puts ahead of a table's own columns. */
object Roller {
  val beginTimeField = "ROLLER_BEGIN_TIME"
  val prevTSNField = "ROLLER_PREV_TSN"
}

/** A failure after which the roll-up service cannot go on. */
class EventRollUpFatalException(message: String) extends Exception(message)

/**
 * Paces the roll-up rounds: a round that ends early waits out the rest of the period.
 */
class Controller(private var iterationFreqTime: Long) extends Logging {
  private var iterationStartTime = 0L

  def setIterationFreqTime(time: Long): Unit = iterationFreqTime = time

  def iterationStart(): Unit = iterationStartTime = System.currentTimeMillis()

  def iterationComplete(): Unit = {
    val rest = iterationStartTime + iterationFreqTime - System.currentTimeMillis()
    if (rest > 0) Thread.sleep(rest)
  }
}

/** Counts of the roll-up service, logged as they change. */
class Metrics extends Logging {
  private var database = ""
  private var table = ""
  private var tablesRolled = 0L
  private var tableFailures = 0L

  def setCurrentDatabaseAccessed(name: String): Unit = database = name
  def setCurrentTableRolled(name: String): Unit = table = name
  def incrTableRolledFailure(): Unit = tableFailures += 1

  def tableRollComplete(timeMs: Long): Unit = {
    tablesRolled += 1
    logInfo(s"rolled $database.$table in $timeMs ms ($tablesRolled tables rolled, $tableFailures failed)")
  }
}

/**
 * One table's roll-up: per shard, the groomed parquet files under groomedDir/<shard> are rewritten
 * under currentDir with the roller columns in front (begin time of the round, no previous TSN),
 * listed in a file of fileListDir named after the round, and removed. The engine is told when a
 * shard's round starts and ends.
 */
class RollerProcess(spark: SparkSession, dbName: String, shards: Array[Int],
    tableSchema: ResolvedTableSchema, groomedDir: String, currentDir: String, fileListDir: String,
    parallelism: Int, needTimeTravel: Boolean, usedForFWWOnly: Boolean, useExternalHive: Boolean,
    hiveDb: String) extends Logging {

  private val conf = spark.sparkContext.hadoopConfiguration
  private val rolledFiles = new ArrayBuffer[String]()
  private val groomedSchema = StructType(tableSchema.schema.fields.drop(2))

  def oneRoundRollUp(): Unit = {
    val beginTime = System.currentTimeMillis()
    val fs = FileSystem.get(new Path(groomedDir).toUri, conf)
    for (shard <- shards) {
      val groomed = new Path(groomedDir, shard.toString)
      val files = if (fs.exists(groomed)) fs.listStatus(groomed).map(_.getPath).filter(_.getName.endsWith(".parquet")) else Array[Path]()
      if (files.nonEmpty) {
        EventContext.startRollerIteration(dbName, tableSchema.tableName, shard).foreach(e =>
          throw new EventRollUpFatalException(s"roller start refused: $e"))
        try {
          for (file <- files) {
            val target = new Path(currentDir, s"$shard-$beginTime-${file.getName}")
            val reader = new EventParquetFileReader(file, groomedSchema, new org.apache.hadoop.conf.Configuration(conf))
            try {
              val writer = new EventParquetFileWriter(target, tableSchema.schema, new org.apache.hadoop.conf.Configuration(conf))
              try {
                val rollerColumns = InternalRow(beginTime, null)
                var row = reader.readInternalRow()
                while (row != null) {
                  writer.writeInternalRow(new JoinedRow(rollerColumns, row))
                  row = reader.readInternalRow()
                }
              } finally {
                writer.close()
              }
            } finally {
              reader.close()
            }
            fs.delete(file, false)
            rolledFiles += target.toString
          }
        } finally {
          EventContext.endRollerIteration(dbName, tableSchema.tableName, shard).foreach(e =>
            logError(s"roller end refused for shard $shard: $e"))
        }
      }
    }
    if (rolledFiles.nonEmpty) {
      val list = fs.create(new Path(fileListDir, s"$beginTime.list"))
      val out = new PrintWriter(list)
      rolledFiles.foreach(out.println)
      out.close()
      logInfo(s"rolled ${rolledFiles.size} files of ${tableSchema.tableName}")
    }
  }

  def cleanup(): Unit = rolledFiles.clear()
}
