/*
 * Exposes Spark's Parquet field-name check and returns the schema unchanged when every name
 * passes.
 */
package org.apache.spark.sql.execution.datasources.parquet.ibmevent

import org.apache.spark.sql.execution.datasources.parquet.{ ParquetSchemaConverter }
import org.apache.spark.sql.types.StructType

// Wrapper to access ParquetSchemaConverter.checkFieldNames
object EventParquetHelper {
  def checkFieldNames(schema: StructType): StructType = {
    ParquetSchemaConverter.checkFieldNames(schema.fieldNames)
    schema
  }
}
