/*
 * Drives TestAdminRole through create, ingest, select and two drops of table T1 in adminRoleDB,
 * checking each step's captured output. The second drop must report an error because the table is
 * already gone.
 */
package com.ibm.event.example

import org.apache.spark.SparkContext
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.event.EventStoreFixture
import com.ibm.event.EventStoreFixture.output
import com.ibm.event.catalog.TableSchema

class TestAdminRoleTest {
  @Test def createIngestSelectDropAgainstTheStandIn(): Unit = {
    // Evaluated only for its side effect; the value is discarded.
    EventStoreFixture.server
    val schema = TableSchema("T1", StructType(Seq(StructField("c_anInt", IntegerType, true),
      StructField("c_aLong", LongType, true), StructField("c_aTS", TimestampType, true),
      StructField("c_aByte", ByteType, true), StructField("c_aString", StringType, true),
      StructField("c_aFl", FloatType, true))), Seq("c_anInt"), Seq("c_anInt", "c_aFl"))
    val db = "adminRoleDB"
    assertTrue(output(TestAdminRole.createTable("T1", db, schema)).contains("Table T1 successfully created"))
    assertTrue(output(TestAdminRole.ingest("T1", db, schema)).contains("batch insert complete"))
    try {
      assertTrue(output(TestAdminRole.select("T1", db, schema)).contains("Row output: 1024"))
    } finally {
      // Stops the SparkContext that select leaves behind, even when the assertion fails.
      SparkContext.getOrCreate().stop()
    }
    assertTrue(output(TestAdminRole.dropTable("T1", db)).contains("Table T1 successfully dropped"))
    assertTrue(output(TestAdminRole.dropTable("T1", db)).contains("Error dropping table T1"))
  }
}
