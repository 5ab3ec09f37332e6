/*
 * Checks the catalog against the shared test event store. One test creates a table in TESTDB,
 * parses a hand-written table description and compares the resulting names, keys, index order,
 * limits and string lengths with expected values. Others look up a table whose name starts with
 * the schema name and reject descriptions that break the grammar.
 */
package com.ibm.event.catalog

import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.event.{EventException, EventStoreFixture}
import com.ibm.event.oltp.EventContext

class EventCatalogTest {
  private def description(keys: String) =
    "FormatVersion 1 Table CAT Schema TESTER TableID 7 TableGroupName GRP_CAT TableGroupSchema TESTER " +
      "TableGroupID 3 DataBaseID 1 BlockSize 4096 TTL 3600 InternalColumn TSN TSN[NotNull] " +
      "Column ID Int4[NotNull] Column NAME String[Null] Column TS TimeStamp[Null] " + keys + " SchemaVersion 2"

  @Test def mergesTheDescriptionWithTheSqlCatalog(): Unit = {
    EventStoreFixture.createTable("CAT", StructType(Seq(StructField("id", IntegerType, false),
      StructField("name", StringType, true), StructField("ts", TimestampType, true))), Seq("id"), Seq("id"))
    // The description names the sharding key as TS then ID, yet ID, TS is expected back.
    val schema = EventCatalog.getSchemaFromString("TESTDB", description(
      "ShardingKey Column TS Column ID Index IDX IndexID 5 EqualityColumns Column ID " +
        "SortColumns Column TS Descending PrimaryKey UseIndex IDX Column ID Column TS"))
    assertEquals("TESTERCAT", schema.tableName)
    assertEquals(StructType(Seq(StructField("ID", IntegerType, false), StructField("NAME", StringType, true),
      StructField("TS", TimestampType, true))), schema.schema)
    assertEquals(Seq("ID", "TS"), schema.shardingColumns)
    assertEquals(Seq("ID", "TS"), schema.pkColumns)
    assertEquals(Some("IDX"), schema.pkIndex.map(_.indexName))
    // Descending is expected to become DescendingNullsLast.
    assertEquals(List(SortSpecification("TS", ColumnOrder.DescendingNullsLast)), schema.tableIndexes.head.sortColumns)
    assertEquals("GRP_TESTERCAT", schema.tableGroupName)
    // TTL and schema version are read from the description, but the 36 shards do not appear in it.
    assertEquals((3600L, 2L, 36), (schema.getTtlValue, schema.getSchemaVersion, schema.numShards))
    assertEquals(Map("NAME" -> 32672), schema.stringLengthMap)
  }

  @Test def findsATableWhoseNameStartsWithTheSchemaName(): Unit = {
    EventStoreFixture.createTable("TESTERLOG", StructType(Seq(StructField("id", IntegerType, false))), Seq("id"), Seq("id"))
    assertEquals(Seq("ID"), EventContext.getTable("TESTDB", "TESTERLOG", "TESTER").schema.fieldNames.toSeq)
  }

  @Test def rejectsDescriptionsOutsideTheGrammar(): Unit = {
    EventStoreFixture.server
    // An empty expected message only requires that an EventException is thrown.
    for ((text, message) <- Seq(
        description("PrimaryKey UseIndex NOPE Column ID") -> "primary key index NOPE",
        description("ShardingKey ID") -> "",
        "FormatVersion 1 Table CAT" -> "")) {
      try {
        EventCatalog.getSchemaFromString("TESTDB", text)
        // fail throws an AssertionError, which the catch does not take, so a text that parses
        // fails the test.
        fail(text)
      } catch {
        case e: EventException => assertTrue(e.getMessage, e.getMessage.contains(message))
      }
    }
  }
}
