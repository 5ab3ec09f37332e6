package org.apache.spark.sql.ibm.event

import org.apache.spark.SparkContext
import org.apache.spark.sql.{DataFrame, SparkSession}

import com.ibm.event.EventException
import com.ibm.event.common.ConfigurationReader
import com.ibm.event.datasource.EventRelation
import com.ibm.event.oltp.EventContext

/** Isolation of the reads of an event table: SnapshotNow, SnapshotNone or SnapshotAny. */
object QueryReadOption extends Enumeration {
  type QueryReadOption = Value
  val SnapshotAny, SnapshotNone, SnapshotNow = Value
}

/**
 * A Spark session on one event-store database. Its optimizer pushes plans over event tables into
 * the store (PushDownToSource) and its planner runs the pushed plans (PushDownSourceStrategy).
 */
class EventSession(@transient private val sc: SparkContext, database: String)
  extends SparkSession(sc) {

  extensions.injectOptimizerRule(PushDownToSourceExtension)
  extensions.injectPlannerStrategy(PushDownSourceStrategyExtension)

  private var queryReadOption = QueryReadOption.SnapshotAny

  def dbName: String = database

  def openDatabase(): Unit =
    EventContext.openDatabase(dbName).foreach(e => throw new EventException(e.toString))

  def setQueryReadOption(option: String): Unit = queryReadOption = QueryReadOption.withName(option)

  def getQueryReadOption: QueryReadOption.QueryReadOption = queryReadOption

  /** Degree of parallelism of the queries run on the store: Spark's default parallelism. */
  def getParallelDegree: Int = sparkContext.defaultParallelism

  /** Plans that read through the engine's indexes are not made by this session. */
  def isIndexBasedPlanEnabled: Boolean = false

  def loadEventTable(tableName: String): DataFrame = loadEventTable(tableName, "")

  /** An empty schema name stands for the configured event schema. */
  def loadEventTable(tableName: String, schemaName: String): DataFrame = read
    .format("com.ibm.event.datasource")
    .option(EventRelation.EVENT_DB, dbName)
    .option(EventRelation.EVENT_TABLE, tableName)
    .option(EventRelation.EVENT_SCHEMA_NAME,
      if (schemaName.isEmpty) ConfigurationReader.eventSchemaName.toUpperCase else schemaName)
    .load()
}
