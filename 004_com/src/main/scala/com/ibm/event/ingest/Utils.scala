package com.ibm.event.ingest

import scala.concurrent.Await
import scala.concurrent.duration.Duration

import com.ibm.event.oltp.EventContext

object Utils {

  /**
   * Loads a delimited file into a table of the context's database: the Converter turns the lines
   * into rows of the table's schema (bad lines go to its failed-rows files) and up to parallelism
   * batches at a time are inserted concurrently. Prints the counts and returns the rows inserted.
   */
  def ingest(context: EventContext, tableName: String, fileName: String, failedRowsDir: String,
      separator: Char, parallelism: Int, rowsPerBatch: Int, verbose: Boolean): Long = {
    val table = context.getTable(tableName)
    val converter = new Converter(fileName, failedRowsDir, separator, rowsPerBatch, table.schema)
    converter.startReadingInFile
    var inserted = 0L
    var failedBatches = 0
    while (!converter.isConversionFullyConsumed) {
      val batches = converter.getNextConvertedBatches(math.max(1, parallelism)).filter(_.nonEmpty)
      if (batches.isEmpty) Thread.sleep(10)
      val results = batches.map(batch => (batch.size, context.batchInsertAsync(table, batch)))
      for ((size, future) <- results) {
        val result = Await.result(future, Duration.Inf)
        if (result.failed) {
          failedBatches += 1
          println(s"batch of $size rows not inserted: ${result.error.getOrElse("")}")
        } else {
          inserted += size
          if (verbose) println(s"inserted batch of $size rows ($inserted in all)")
        }
      }
    }
    println(s"Ingest into $tableName complete: $inserted rows inserted, $failedBatches batches failed, " +
      s"${converter.getFailedToReadRows} lines could not be read")
    inserted
  }
}
