/*
 * Describes a table's columns and its sharding, primary and partition keys, resolves key column
 * names to field positions once at construction, and uses those positions to pull key values out
 * of a Row or an InternalRow. The constructor rejects a sharding key that is not within a
 * non-empty primary key, and it fixes the database schema name right away. It also renders the
 * layout as SiQL text for table creation, and the companion builds instances from Scala or from
 * Python-supplied JSON and Java lists.
 */
package com.ibm.event.catalog

import java.util

import scala.collection.JavaConversions._

import com.ibm.event.common.ConfigurationReader

import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types.{DataType, StructField, StructType}

class TableSchema(val tableName: String,
                  val schema: StructType,
                  val shardingColumns: Seq[String],
                  val pkColumns: Seq[String],
                  val partitionColumns: Option[Seq[String]] = None,
                  val schName: Option[String] = None)
    extends Serializable {

  /**
   * Passes None for the schema name, so the name comes from the configuration default at
   * construction.
   */
  def this(tableName: String,
           schema: StructType,
           shardingColumns: Seq[String],
           pkColumns: Seq[String],
           partitionColumns: Option[Seq[String]]) =
    this(tableName, schema, shardingColumns, pkColumns, partitionColumns, None)

  // The check is skipped when pkColumns is empty; with pk (a,b), sharding (a) passes and sharding
  // (c) throws.
  if (!pkColumns.isEmpty && !shardingColumns.toSet.subsetOf(pkColumns.toSet)) {
    throw new IllegalArgumentException(
      "sharding key is not a subset of a primary key")
  }

  /**
    * return the hash value of the sharding key of the given row
    */
  def computeShardHash(row: Row): Int = {
    // Gives the same value as getShardKey(row).hashCode, so rows with equal sharding values hash
    // alike.
    val shardingRow = Row.fromSeq(shardingColumnsByIndex.map(row.get))
    shardingRow.hashCode()
  }

  /**
    * return the sharding key of the given row
    */
  def getShardKey(row: Row): Row = {
    Row.fromSeq(shardingColumnsByIndex.map(row.get))
  }

  /**
    * return the primary key of the given row
    */
  def getPrimaryKey(row: Row): Row = {
    Row.fromSeq(pkColumnsByIndex.map(row.get))
  }

  /**
    * return the partition key of the given row
    */
  def getPartitionKey(row: Row): Option[Row] = {
    // Yields None when no partition columns were given, rather than failing.
    partitionColumnsByIndex.map(idx => Row.fromSeq(idx.map(row.get)))
  }

  /**
    * retrieve the index of the columns of this table schema
    */
  private val shardingColumnsByIndex = {
    // fieldIndex throws IllegalArgumentException for a name absent from the schema, so a bad key
    // name fails construction.
    shardingColumns.map(col => schema.fieldIndex(col))
  }
  private val pkColumnsByIndex = {
    pkColumns.map(col => schema.fieldIndex(col))
  }

  private val nonKeyColsByIndex =
    // Positions outside the primary key, in schema order: schema (a,b,c) with pk (b) gives 0 and
    // 2.
    schema.indices.filter(!pkColumnsByIndex.contains(_))

  private val nonShardKeyColsByIndex =
    schema.indices.filter(!shardingColumnsByIndex.contains(_))

  private val partitionColumnsByIndex: Option[Seq[Int]] = {
    partitionColumns.map(
      partCols =>
        partCols.map(col => schema.fieldIndex(col))
    )
  }

  /**
   * Declared after pkColumnsByIndex because vals initialize in order; moving it above would read
   * an uninitialized field.
   */
  val primaryKeySchema = StructType(pkColumnsByIndex.map(schema(_)))

  val shardKeySchema = StructType(shardingColumnsByIndex.map(schema(_)))

  val partitionKeySchema = partitionColumnsByIndex.map { idx =>
    StructType(idx.map(schema(_)))
  }

  // Database Schema where table is created.
  // Scala/Java access this field via the getSchemaName() method.
  private val schemaName: Option[String] = Some(loadSchemaName(schName))

  /**
   * schemaName is always Some, so this returns the name stored at construction.
   */
  def getSchemaName(): String = loadSchemaName(schemaName)

  private[event] def loadSchemaName(name: Option[String]): String =
    name.getOrElse(ConfigurationReader.eventSchemaName.toUpperCase())

  /**
    * return the partition key of the given row, assuming partition columns are defined
    */
  private[event] def getPartitionKeyQuickAndDirty(row: Row): Row = {
    // Calling this without partition columns throws NoSuchElementException from Option.get.
    Row.fromSeq(partitionColumnsByIndex.get.map(row.get))
  }

  private[event] def getShardKey(row: InternalRow): Row = {
    // toSeq(schema) yields Catalyst internal values (UTF8String for strings, for instance), so
    // these keys are not plain external Row values.
    val rowSeq = row.toSeq(schema)
    Row.fromSeq(shardingColumnsByIndex.map(rowSeq(_)))
  }

  /**
    * return the primary key of the given internal row
    */
  private[event] def getPrimaryKey(row: InternalRow): Row = {
    val rowSeq = row.toSeq(schema)
    Row.fromSeq(pkColumnsByIndex.map(rowSeq(_)))
  }

  private[event] def getPartitionKeyQuickAndDirty(row: InternalRow): Row = {
    val rowSeq = row.toSeq(schema)
    Row.fromSeq(partitionColumnsByIndex.get.map(rowSeq(_)))
  }

  private[event] def getNonPrimaryKeyColumns(row: Row): Row = {
    Row.fromSeq(nonKeyColsByIndex.map(row.get))
  }

  /** Bytes of each value length in the engine's per-row length buffer. */
  private[event] val lengthSize: Int = 2

  /** One length per column. */
  private[event] def lengthBufferSize: Int = schema.length * lengthSize

  /** Filler columns of the row layout as (name, column index, bytes); this layout has none. */
  private[event] val fillerColumnInfo: Seq[(String, Int, Int)] = Seq.empty

  private[event] val nonPrimaryKeyColsSchema: StructType =
    StructType(nonKeyColsByIndex.map(schema(_)))

  private[event] val nonShardKeyColsSchema: StructType =
    StructType(nonShardKeyColsByIndex.map(schema(_)))

  private[event] def toSiQLTableSchema(
      pkIndexName: Option[String] = None,
      tblProperties: Option[String] = None): String = {

    def schemaField2Siql(schemaField: StructField): String = {
      val typeName =
        TypeMapping.getEventTypeForSchema(schemaField.dataType, schemaField.nullable)
      s"Column ${schemaField.name} $typeName"
    }

    // Each column becomes "Column <name> <type>", the type text coming from TypeMapping with
    // nullability taken into account.
    val cols = schema.map(schemaField2Siql)
    val sb: StringBuilder = new StringBuilder()
    sb.append(s"Table $tableName\n")
    if(tblProperties.isDefined) {
      // Appended as-is with no separator added, so the caller supplies any trailing newline.
      sb.append(tblProperties.get)
    }
    sb.append(cols.mkString("\n"))

    // sharding keys
    if (shardingColumns.nonEmpty) {
      // schema(col) throws IllegalArgumentException for an unknown name.
      sb.append(
        "\nShardingKey\n" + shardingColumns
          .map(col => s"Column ${schema(col).name}")
          .mkString(" "))
    }

    // primary keys
    if (pkColumns.nonEmpty) {
      sb.append("\nPrimaryKey")
      if (pkIndexName.isDefined) {
        sb.append(" UseIndex " + pkIndexName.get)
      }
      sb.append("\n")
      sb.append(
        pkColumns
          .map(col => s"Column ${schema(col).name}")
          .mkString(" "))

      // The PartitionKey section is written only inside the primary-key branch, so partition
      // columns without a primary key produce no section.
      partitionColumns.foreach { pc =>
        sb.append(
          "\nPartitionKey\n" + pc.map(col => s"Column $col").mkString(" "))
      }
    }

    sb.toString()
  }

  def canEqual(other: Any): Boolean = other.isInstanceOf[TableSchema]

  /**
   * Partition columns and schema name are ignored, matching hashCode, so tables differing only in
   * those compare equal.
   */
  override def equals(other: Any): Boolean = other match {
    case that: TableSchema =>
      (that canEqual this) &&
        tableName == that.tableName &&
        schema == that.schema &&
        shardingColumns == that.shardingColumns &&
        pkColumns == that.pkColumns
    case _ => false
  }

  override def hashCode(): Int =
    Seq(tableName, schema, shardingColumns, pkColumns).hashCode()

  override def toString: String = {
    // schemaName prints in its Option form, for example Some(NAME).
    s"TableSchema(tableName=$tableName, schemaName=$schemaName, schema=$schema, shardingColumns=$shardingColumns, " +
      s"pkColumns=$pkColumns, partitionColumns=$partitionColumns)"
  }

}

object TableSchema {

  /**
    * Construct a TableSchema.
    */
  def apply(
      tableName: String,
      schema: StructType,
      shardingColumns: Seq[String],
      pkColumns: Seq[String],
      partitionColumns: Option[Seq[String]] = None,
      schemaName: Option[String] = None
  ): TableSchema = {
    new TableSchema(tableName,
                    schema,
                    shardingColumns,
                    pkColumns,
                    partitionColumns,
                    schemaName)
  }

  /**
    * Construct a TableSchema from Python.
    */
  def fromPython(tableName: String,
                 schemaJson: String,
                 shardingColumns: util.ArrayList[String],
                 pkColumns: util.ArrayList[String],
                 partitionColumns: util.ArrayList[String],
                 schemaName: String): TableSchema = {
    // A JSON type other than a struct makes the cast below throw ClassCastException.
    val schema: DataType = DataType.fromJson(schemaJson)

    // The Java lists become Seqs through JavaConversions; an empty partition list still becomes
    // Some(empty), so getPartitionKey then returns an empty Row instead of None.
    TableSchema.apply(tableName,
                      schema.asInstanceOf[StructType],
                      shardingColumns,
                      pkColumns,
                      Some(partitionColumns),
                      Some(schemaName))
  }

  /*
   * load schema information where *no* partitionKeyColumns are involved
   */
  def fromPython(tableName: String,
                 schemaJson: String,
                 shardingColumns: util.ArrayList[String],
                 pkColumns: util.ArrayList[String],
                 schemaName: String): TableSchema = {
    val schema: DataType = DataType.fromJson(schemaJson)

    // A null schemaName becomes Some(null), so getSchemaName returns null instead of the
    // configured default.
    TableSchema.apply(tableName,
                      schema.asInstanceOf[StructType],
                      shardingColumns,
                      pkColumns,
                      None,
                      Some(schemaName))
  }
}
