/*
 * Inserts ten rows into a fixture table, then runs one roll-up round of RollerProcess over that
 * table's files and reads the parquet it writes. The checks cover the column order (roller columns
 * first, then the table's columns in upper case), that every id arrives, that the pre-shared
 * directories are emptied, and that exactly one file list exists even after a second round.
 */
package com.ibm.event.rollup

import java.io.File

import scala.concurrent.Await
import scala.concurrent.duration.Duration

import org.apache.spark.sql.{Row, SparkSession}
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.event.EventStoreFixture
import com.ibm.event.catalog.ResolvedTableSchema

class RollerProcessTest {
  @Test def rollsGroomedFilesIntoParquetWithTheRollerColumns(): Unit = {
    val context = EventStoreFixture.createTable("ROLL", StructType(Seq(StructField("id", IntegerType, false),
      StructField("day", DateType, true), StructField("at", TimestampType, true))), Seq("id"), Seq("id"))
    val es = context.getTable("ROLL")
    val rows = (1 to 10).map(i => Row(i, java.sql.Date.valueOf("2020-01-01"), new java.sql.Timestamp(i * 1000L)))
    assertFalse(Await.result(context.batchInsertAsync(es, rows), Duration.Inf).failed)

    // The roller's schema prepends the Long columns beginTimeField and prevTSNField to the table
    // columns, and the rolled parquet keeps this order.
    val schema = new ResolvedTableSchema(es.tableName, StructType(Array(
      StructField(Roller.beginTimeField, LongType, false), StructField(Roller.prevTSNField, LongType, true)) ++
      es.schema.fields), null, es.shardingColumns, es.pkColumns, es.tableID, es.tableGroupName,
      es.tableGroupID, es.numShards, es.tableIndexes, es.pkIndex, es.partitionKeys)
    val data = new File(EventStoreFixture.sharedDir, "TESTDB/data/TESTERROLL")
    val spark = SparkSession.builder().master("local[2]").getOrCreate()
    try {
      // The shard array holds the 36 ids 0 to 35.
      val process = new RollerProcess(spark, "TESTDB", (0 until 36).toArray, schema, s"$data/preShared",
        s"$data/optimized/current", s"$data/optimized/filelist", 5, false, true, false, "default")
      process.oneRoundRollUp()
      process.cleanup()
      val rolled = spark.read.parquet(s"$data/optimized/current")
      assertEquals(Seq(Roller.beginTimeField, Roller.prevTSNField, "ID", "DAY", "AT"), rolled.columns.toSeq)
      assertEquals((1 to 10).toSet, rolled.collect().map(_.getInt(2)).toSet)
      // A freshly inserted row rolls up with prevTSNField null.
      assertEquals(Row(3, java.sql.Date.valueOf("2020-01-01"), new java.sql.Timestamp(3000L), null),
        rolled.filter("ID = 3").select("ID", "DAY", "AT", Roller.prevTSNField).head())
      assertTrue(new File(s"$data/preShared").listFiles().forall(_.listFiles().isEmpty))
      // A def rather than a val, so each use lists the directory again and sees the state after
      // the second round.
      def lists = new File(s"$data/optimized/filelist").listFiles().filter(_.getName.endsWith(".list"))
      assertEquals(1, lists.length)
      // A second round with no new input leaves the list count at 1.
      process.oneRoundRollUp()
      assertEquals(1, lists.length)
    } finally {
      spark.stop()
    }
  }
}
