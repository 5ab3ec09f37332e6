/*
 * Checks EventContext against the fixture server: opening databases by name, the per-table schema
 * cache and its two kinds of invalidation, and what happens when the same roller iteration is
 * started or ended twice.
 */
package com.ibm.event.oltp

import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.event.{EventException, EventStoreFixture}

class EventContextTest {
  @Test def opensKnownDatabasesAndRefusesOthers(): Unit = {
    EventStoreFixture.server
    // None means success, and the lower-case name still opens TESTDB.
    assertEquals(None, EventContext.openDatabase("testdb"))
    assertEquals(Set("ADMINROL", "TESTDB"), EventContext.getNamesOfDatabases(0).toSet)
    try {
      EventContext.openDatabase("NODB")
      fail()
    } catch {
      case e: EventException => assertTrue(e.getMessage.startsWith("failed to establish JDBC connection"))
    }
    // the SQL endpoint has ONLYSQL, the daemons refuse to open it: no context for it
    java.sql.DriverManager.getConnection("jdbc:h2:mem:ONLYSQL;DB_CLOSE_DELAY=-1", "tester", "pw")
    try {
      EventContext.getEventContext("onlysql")
      fail()
    } catch {
      case e: EventException => assertTrue(e.getMessage, e.getMessage.contains("database ONLYSQL not found"))
    }
  }

  @Test def cachesSchemasUntilInvalidated(): Unit = {
    val context = EventStoreFixture.createTable("CACHED", StructType(Seq(StructField("k", LongType, false))),
      Seq("k"), Seq("k"))
    val first = context.getTable("CACHED")
    // The name joins schema TESTER and table CACHED.
    assertEquals("TESTERCACHED", first.tableName)
    // The cache hands back the same object until one of the invalidations below.
    assertSame(first, context.getTable("CACHED"))
    EventContext.invalidateSchemaCacheForTable("TESTDB", "TESTER", "CACHED")
    val second = context.getTable("CACHED")
    assertNotSame(first, second)
    EventContext.invalidateSchemaCacheForDatabase("TESTDB")
    assertNotSame(second, context.getTable("CACHED"))
    assertTrue(context.getTableNamesAndSchemas.exists { case (t, s) => t == "CACHED" && s.pkColumns == Seq("K") })
  }

  @Test def rollerIterationsStartAndEndOncePerShard(): Unit = {
    EventStoreFixture.server
    // None means success; a second start while the iteration runs, or an end after it has ended,
    // returns an error.
    assertEquals(None, EventContext.startRollerIteration("TESTDB", "R", 1))
    assertTrue(EventContext.startRollerIteration("TESTDB", "R", 1).get.errStr.contains("already running"))
    assertEquals(None, EventContext.endRollerIteration("TESTDB", "R", 1))
    assertTrue(EventContext.endRollerIteration("TESTDB", "R", 1, maxRetry = 2).isDefined)
  }
}
