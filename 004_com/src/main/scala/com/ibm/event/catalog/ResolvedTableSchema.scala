package com.ibm.event.catalog

import org.apache.spark.sql.types.{StringType, StructType}

/** Kind of a column's value in the engine's rows. */
object ColumnDataType extends Enumeration {
  val FIXED, STRING = Value
}

/** Sort order of an index column. */
object ColumnOrder extends Enumeration {
  val AscendingNullsFirst, AscendingNullsLast, DescendingNullsFirst, DescendingNullsLast = Value
}

case class SortSpecification(columnName: String, order: ColumnOrder.Value)

class IndexSpecification(
    val indexName: String,
    var tableSchema: TableSchema,
    val equalityColumns: List[String],
    val sortColumns: List[SortSpecification],
    val includeColumns: List[String],
    val indexID: Option[Int]) extends Serializable

/**
 * A column of the engine's row: its position among the columns (start and end) and its kind.
 * It prints as its name, which is how the SiQL generators write it.
 */
case class EventColumn(name: String, dataType: ColumnDataType.Value, startPos: Int, endPos: Int,
    endPosInclusive: Boolean) {
  override def toString: String = name
}

/**
 * A table schema as the engine and the SQL catalog describe it: tableName is the engine's name
 * (schema name followed by table name), schema holds the SQL types and esSchema the engine's.
 */
class ResolvedTableSchema(
    tableName: String,
    schema: StructType,
    val esSchema: StructType,
    shardingColumns: Seq[String],
    pkColumns: Seq[String],
    val tableID: Long,
    val tableGroupName: String,
    val tableGroupID: Long,
    var numShards: Int = 36,
    val tableIndexes: List[IndexSpecification] = List.empty,
    val pkIndex: Option[IndexSpecification] = None,
    val partitionKeys: Option[List[String]] = None,
    resSchemaName: Option[String] = None,
    val stringLengthMap: Map[String, Int] = Map.empty)
  extends TableSchema(tableName, schema, shardingColumns, pkColumns, partitionKeys, resSchemaName) {

  private var schemaVersion: Long = 0L
  private var ttlValue: Long = 0L
  private var resolvedSchemaName: Option[String] = resSchemaName

  def getSchemaVersion: Long = schemaVersion
  def setSchemaVersion(v: Long): Unit = schemaVersion = v
  def getTtlValue: Long = ttlValue
  def setTtlValue(v: Long): Unit = ttlValue = v
  def getResSchemaName: String = resolvedSchemaName.getOrElse(getSchemaName())
  def setResSchemaName(name: String): Unit = resolvedSchemaName = Some(name)

  val columns: Seq[EventColumn] = Option(esSchema).getOrElse(schema).fields.toSeq.zipWithIndex.map { case (f, i) =>
    EventColumn(f.name, if (f.dataType == StringType) ColumnDataType.STRING else ColumnDataType.FIXED,
      i, i, false)
  }

  override def toString: String =
    s"ResolvedTableSchema(${super.toString}, tableID=$tableID, tableGroupName=$tableGroupName, " +
      s"tableGroupID=$tableGroupID, numShards=$numShards)"
}
