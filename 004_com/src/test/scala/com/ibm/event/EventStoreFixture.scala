package com.ibm.event

import java.io.{ByteArrayOutputStream, File, PrintStream}
import java.net.ServerSocket
import java.nio.file.Files

import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.sql.types.StructType

import com.ibm.event.catalog.TableSchema
import com.ibm.event.common.ConfigurationReader
import com.ibm.event.oltp.EventContext
import stubs.eventstore.EventStoreServer

/**
 * One event-store stand-in for the test JVM on free ports, with databases adminRoleDB and TESTDB;
 * ConfigurationReader points at it as user tester (schema TESTER) before any test reads it.
 */
object EventStoreFixture {
  val sharedDir: File = Files.createTempDirectory("eventstore").toFile

  lazy val server: EventStoreServer = {
    val sqlPort = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    val s = new EventStoreServer(sqlPort, Seq(0, 0), -1, Seq("adminRoleDB", "TESTDB"), sharedDir,
      Seq("" -> "", "tester" -> "pw"))
    ConfigurationReader.setConnectionEndpoints(s"${s.sqlEndpoint};${s.daemonEndpoints}")
    ConfigurationReader.setZkConnectionEndpoints(s.zkConnectString)
    ConfigurationReader.setEventUser("tester")
    ConfigurationReader.setEventPassword("pw")
    s
  }

  /** Creates a table of TESTDB in schema TESTER. */
  def createTable(name: String, schema: StructType, shard: Seq[String], pk: Seq[String]): EventContext = {
    server
    val context = EventContext.getEventContext("TESTDB")
    assert(context.createTable(TableSchema(name, schema, shard, pk)).isEmpty)
    context
  }

  def sparkContext(): SparkContext =
    new SparkContext(new SparkConf().setMaster("local[2]").setAppName("event-test"))

  /** What the block prints. */
  def output(block: => Unit): String = {
    val bytes = new ByteArrayOutputStream()
    Console.withOut(new PrintStream(bytes))(block)
    bytes.toString
  }
}
