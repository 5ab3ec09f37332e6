/*
 * Runs queries over a six-row table EV that setUp creates and loads once, before any test uses the
 * shared session. Most tests inspect the optimized plan: pushed collects the plans wrapped in
 * PushDownSourceNode, and sql renders the first of them as DB2 SQL. Together they show which
 * operators ran in the source and which stayed in Spark. Other tests cover partial-aggregation
 * splitting, variable-length column parsing and the error for a missing option.
 */
package com.ibm.event.datasource

import scala.concurrent.Await
import scala.concurrent.duration.Duration

import org.apache.spark.SparkContext
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.catalyst.optimizer.PushDownSourceNode
import org.apache.spark.sql.catalyst.plans.logical.{Aggregate, Filter, LogicalPlan}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.ibm.event.{EventSession, PartialAggregation, QueryReadOption}
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import com.ibm.event.{EventException, EventStoreFixture}

object EventRelationTest {
  var sc: SparkContext = _
  var session: EventSession = _

  @BeforeClass def setUp(): Unit = {
    val context = EventStoreFixture.createTable("EV", StructType(Seq(StructField("id", IntegerType, false),
      StructField("grp", StringType, true), StructField("v", DoubleType, true))), Seq("id"), Seq("id"))
    // Row 5 has a null group and row 6 a null value; the results asserted below depend on exactly
    // these rows.
    val rows = IndexedSeq(Row(1, "a", 1.0), Row(2, "a", 2.0), Row(3, "b", 3.0), Row(4, "b", 4.0),
      Row(5, null, 5.0), Row(6, "c", null))
    // Waits without timeout for the insert and fails setup if the insert reports failure.
    assertFalse(Await.result(context.batchInsertAsync(context.getTable("EV"), rows), Duration.Inf).failed)
    sc = EventStoreFixture.sparkContext()
    session = new EventSession(sc, "TESTDB")
  }

  @AfterClass def tearDown(): Unit = sc.stop()
}

class EventRelationTest {
  import EventRelationTest.session

  private def table: DataFrame = session.read.format("com.ibm.event.datasource")
    .option("event.db", "TESTDB").option("event.table", "EV").option("event.schemaName", "TESTER").load()

  private def pushed(df: DataFrame): Seq[LogicalPlan] =
    df.queryExecution.optimizedPlan.collect { case PushDownSourceNode(_, plan) => plan }

  /**
   * head throws when nothing was pushed down, so only use this on queries that push something.
   */
  private def sql(df: DataFrame): String =
    GenerateDB2SQL.getDB2SQLString(pushed(df).head, 1, QueryReadOption.SnapshotAny)

  @Test def readsTheRowsThroughTheDataSourceAndTheSession(): Unit = {
    // Names come back upper-cased, so the tests refer to ID, GRP and V.
    assertEquals(Seq("ID", "GRP", "V"), table.schema.fieldNames.toSeq)
    assertEquals(Seq(Row(1, "a", 1.0), Row(5, null, 5.0), Row(6, "c", null)),
      table.filter(col("ID").isin(1, 5, 6)).orderBy("ID").collect().toSeq)
    assertEquals(6L, session.loadEventTable("EV").count())
  }

  @Test def pushesFilterAggregateSortAndLimitIntoOneStatement(): Unit = {
    // V > 1.5 drops row 1 and row 6 (null V), leaving a: 2.0; b: 3.0 + 4.0 = 7.0 over two rows;
    // null group: 5.0 over one row.
    val agg = table.filter(col("V") > 1.5).groupBy("GRP").agg(sum("V"), count(lit(1)))
    assertEquals(Set(Row("a", 2.0, 1L), Row("b", 7.0, 2L), Row(null, 5.0, 1L)), agg.collect().toSet)
    assertEquals(1, pushed(agg).size)
    assertTrue(pushed(agg).head.find(_.isInstanceOf[Aggregate]).isDefined)
    assertTrue(sql(agg).contains("WHERE") && sql(agg).contains("GROUP BY"))

    // Rows 5 (5.0) and 4 (4.0) lead the descending sort, and the pushed SQL must carry both the
    // sort and the limit.
    val top = table.orderBy(desc("V")).limit(2).select("ID")
    assertEquals(Seq(Row(5), Row(4)), top.collect().toSeq)
    assertTrue(sql(top).contains("ORDER BY") && sql(top).contains("FETCH FIRST 2 ROWS ONLY"))
  }

  @Test def keepsWhatTheSourceCannotRunInSpark(): Unit = {
    val startsWithA = udf((s: String) => s != null && s.startsWith("a"))
    // The UDF stays in a Spark Filter directly above the source node while ID > 1 is pushed; only
    // row 2 passes both.
    val df = table.filter(col("ID") > 1 && startsWithA(col("GRP"))).select("ID")
    assertEquals(Seq(Row(2)), df.collect().toSeq)
    assertTrue(pushed(df).head.find(_.isInstanceOf[Filter]).isDefined)
    assertTrue(df.queryExecution.optimizedPlan.find {
      case f: Filter => f.child.isInstanceOf[PushDownSourceNode]
      case _ => false
    }.isDefined)
  }

  @Test def splitsAggregatesThatCanBeMergedFromPartialOnes(): Unit = {
    val avgPlan = table.groupBy("GRP").agg(avg("V")).queryExecution.analyzed
    // The fourth element lists the partial outputs: avg splits into a partial sum and a partial
    // count beside the grouping key.
    val partial = PartialAggregation.unapply(avgPlan).get._4
    assertEquals(Set("GRP", "PartialSum", "PartialCount"), partial.map(_.name).toSet)
    assertEquals(None, PartialAggregation.unapply(table.groupBy("GRP").agg(collect_list("V")).queryExecution.analyzed))
  }

  @Test def eventRowsParseStringsAndOtherVariableLengthColumns(): Unit = {
    val row = new EventMutableRow(StructType(Seq(StructField("s", StringType, false), StructField("b", BinaryType, false))))
    // Each value is a four-byte length followed by its bytes: 4 + 2 + 4 + 4 = 14, so the row fills
    // the whole buffer.
    val buffer = java.nio.ByteBuffer.allocate(14).putInt(2).put("ab".getBytes).putInt(4).put("cdef".getBytes)
    row.setBuffer(buffer, 0, 14)
    assertEquals(Seq("ab", "cdef"), row.toSeq.map(String.valueOf))
    assertFalse(row.hasMoreRows)
  }

  @Test def aMissingOptionRaisesEventException(): Unit = {
    try {
      session.read.format("com.ibm.event.datasource").option("event.table", "EV").load()
      fail()
    } catch {
      case e: EventException => assertEquals("Option event.db not specified", e.getMessage)
    }
  }
}
