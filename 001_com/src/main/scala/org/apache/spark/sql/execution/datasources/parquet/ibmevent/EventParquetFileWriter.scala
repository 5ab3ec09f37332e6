/*
 * Writes Spark rows into one Parquet file at the given path, replacing any file already there,
 * with Spark's Parquet write support, Snappy compression and dictionary encoding. The constructor
 * puts the checked schema and the Parquet flags into the Hadoop configuration before the writer
 * field is built, because the write support reads them from that configuration when the writer
 * starts. External Rows go through one reused SettableInternalRow that converts fields as they are
 * read, while InternalRows go straight to the writer. Callers close the writer when done and may
 * delete the file afterwards.
 */
package org.apache.spark.sql.execution.datasources.parquet.ibmevent

import java.io.IOException

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.parquet.column.ParquetProperties
import org.apache.parquet.hadoop.{ ParquetFileWriter, ParquetWriter }

import org.apache.parquet.hadoop.metadata.CompressionCodecName
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.CatalystTypeConverters
import org.apache.spark.sql.catalyst.expressions.GenericInternalRow
import org.apache.spark.sql.execution.datasources.parquet.{ ParquetWriteSupport }
import org.apache.spark.sql.internal.SQLConf
import org.apache.spark.sql.types.{ ArrayType, DateType, DecimalType, MapType, StringType, StructType, TimestampType, UserDefinedType }

/**
 * Helper class to write Parquet file consumed by IES
 */
class EventParquetFileWriter(file: Path, dataSchema: StructType, conf: Configuration) {

  /**
   * A single wrapper serves every writeRow call and points only at the latest Row passed in.
   */
  private val internalRow = new SettableInternalRow(dataSchema)

  /**
   * [[ParquetWriteSupport]] setup
   */
  private val writeSupport: ParquetWriteSupport = new ParquetWriteSupport()

  // This must run before the writer field is initialised. The schema check fails on field names
  // that Parquet cannot store.
  conf.set(
    ParquetWriteSupport.SPARK_ROW_SCHEMA,
    EventParquetHelper.checkFieldNames(dataSchema).json)
  /**
   * Sets the Parquet SQL flags
   */
  conf.setBoolean(
    SQLConf.PARQUET_BINARY_AS_STRING.key,
    SQLConf.PARQUET_BINARY_AS_STRING.defaultValue.get)
  conf.setBoolean(
    SQLConf.PARQUET_INT96_AS_TIMESTAMP.key,
    false)
  // Legacy format writes decimals as fixed-length byte arrays and uses the older layout for lists
  // and maps.
  conf.setBoolean(
    SQLConf.PARQUET_WRITE_LEGACY_FORMAT.key,
    true)
  // Timestamps are stored as INT64 microseconds rather than INT96.
  conf.set(SQLConf.PARQUET_OUTPUT_TIMESTAMP_TYPE.key, "TIMESTAMP_MICROS")

  private val codecName: CompressionCodecName = CompressionCodecName.SNAPPY

  /**
   * 67108864 bytes is 64 × 1024 × 1024, so each row group is 64 MiB.
   */
  private val blockSize: Int = 67108864

  private val pageSize: Int = ParquetWriter.DEFAULT_PAGE_SIZE

  private val dictionaryPageSize: Int = pageSize

  private val enableDictionary: Boolean = true

  private val validating: Boolean = false

  private val writerVersion: ParquetProperties.WriterVersion = ParquetProperties.WriterVersion.PARQUET_1_0

  /**
   * Internal ParquetWriter to write data
   */
  private val writer = new ParquetWriter[InternalRow](
    file,
    ParquetFileWriter.Mode.OVERWRITE,
    writeSupport,
    codecName,
    blockSize,
    pageSize,
    dictionaryPageSize,
    enableDictionary,
    validating,
    writerVersion,
    conf)

  @throws(classOf[IOException])
  def writeRow(row: Row): Unit = {
    // This swaps the wrapped Row before the write. The fields are converted while the writer reads
    // them.
    internalRow.setNewRow(row)
    writer.write(internalRow)
  }

  @throws(classOf[IOException])
  def writeInternalRow(row: InternalRow): Unit = {
    writer.write(row)
  }

  @throws(classOf[IOException])
  def close(): Unit = writer.close()

  /**
   * Delete file we just created
   */
  @throws(classOf[IOException])
  def deleteFile(): Unit = {
    // The delete is not recursive, and its boolean result is ignored.
    val fs = file.getFileSystem(conf)
    fs.delete(file, false)
  }
}

/**
 * An InternalRow view over an external Row whose field types come from schema, so no conversion
 * happens up front.
 */
class SettableInternalRow(val schema: StructType) extends GenericInternalRow {
  var row: Row = _
  override val numFields = schema.size

  /**
   * Strings, dates, timestamps, decimals, arrays, maps and structs go through Catalyst conversion
   * on every read, so a String becomes a UTF8String. Other values, such as Int, pass through
   * unchanged, and user-defined types throw.
   */
  override protected def genericGet(ordinal: Int): Any = {
    val value = row.get(ordinal)
    val dataType = schema(ordinal).dataType
    dataType match {
      case ArrayType(_, _) => CatalystTypeConverters.convertToCatalyst(value)
      case MapType(_, _, _) => CatalystTypeConverters.convertToCatalyst(value)
      case StructType(_) => CatalystTypeConverters.convertToCatalyst(value)
      case StringType => CatalystTypeConverters.convertToCatalyst(value)
      case DateType => CatalystTypeConverters.convertToCatalyst(value)
      case TimestampType => CatalystTypeConverters.convertToCatalyst(value)
      case _: DecimalType => CatalystTypeConverters.convertToCatalyst(value)
      case _: UserDefinedType[_] => throw new RuntimeException("UserDefinedType is not supported in IBM Event Store!")
      case _ => value
    }
  }

  /**
   * This copies the wrapped Row so the new wrapper does not follow later setNewRow calls on this
   * one. With no Row set, it returns an empty wrapper.
   */
  override def copy(): GenericInternalRow = {
    if (row == null) {
      new SettableInternalRow(schema)
    } else {
      val newRow = new SettableInternalRow(schema)
      newRow.setNewRow(row.copy())
      newRow
    }
  }

  def setNewRow(anotherRow: Row): Unit = row = anotherRow
}
