/*
 * Checks that TableSchema pulls sharding, primary, partition and non-key values out of a row in
 * each column list's own order. It also checks the SiQL text describing the table, and that a
 * sharding key outside the primary key throws IllegalArgumentException.
 */
package com.ibm.event.catalog

import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

class TableSchemaTest {
  private val fields = StructType(Seq(StructField("id", IntegerType, false), StructField("ts", LongType, false),
    StructField("v", StringType, true)))

  @Test def computesKeysAndTheTableDescription(): Unit = {
    // Sharding (ts, id) and primary (id, ts) keys use the same columns in opposite orders, so row
    // (7, 9L, x) gives Row(9L, 7) and Row(7, 9L).
    val schema = TableSchema("T", fields, Seq("ts", "id"), Seq("id", "ts"), Some(Seq("v")), Some("S"))
    val row = Row(7, 9L, "x")
    assertEquals(Row(9L, 7), schema.getShardKey(row))
    assertEquals(Row(7, 9L), schema.getPrimaryKey(row))
    assertEquals(Some(Row("x")), schema.getPartitionKey(row))
    // v is the only column outside the primary key.
    assertEquals(Row("x"), schema.getNonPrimaryKeyColumns(row))
    assertEquals("S", schema.getSchemaName())
    assertEquals("Table T\nColumn id Int4[NotNull]\nColumn ts Int8[NotNull]\nColumn v String[Null]\n" +
      "ShardingKey\nColumn ts Column id\nPrimaryKey UseIndex pk\nColumn id Column ts\nPartitionKey\nColumn v",
      schema.toSiQLTableSchema(Some("pk")))
  }

  @Test def shardingKeyMustLieInThePrimaryKey(): Unit = {
    try {
      // The sharding column v is not among the primary key column id.
      TableSchema("T", fields, Seq("v"), Seq("id"), None, Some("S"))
      fail()
    } catch {
      case e: IllegalArgumentException => assertTrue(e.getMessage.contains("subset"))
    }
  }
}
