/*
 * Writes a five-line CSV, runs the Ingest command line on it against table ING, then checks the
 * loaded rows over JDBC and the failed-rows file.
 */
package com.ibm.event.ingest

import java.nio.file.Files

import scala.io.Source

import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.event.EventStoreFixture
import com.ibm.event.common.ConfigurationReader

class IngestTest {
  @Test def loadsGoodLinesInBatchesAndWritesFailedOnes(): Unit = {
    EventStoreFixture.createTable("ING", StructType(Seq(StructField("id", IntegerType, false),
      StructField("name", StringType, true), StructField("day", DateType, true))), Seq("id"), Seq("id"))
    val dir = Files.createTempDirectory("ingest")
    val csv = dir.resolve("rows.csv")
    Files.write(csv, "1,a,2020-01-01\n2,b,2020-01-02\nthree,c,2020-01-03\n4,,\n5,e,2020-01-05\n".getBytes)
    Ingest.main(Array("-u", "tester", "-p", "pw", "-n", "tester", "-z", "pw",
      "-c", ConfigurationReader.getConnectionEndpoints, "-d", "TESTDB", "-t", "ING",
      "-f", csv.toString, "-r", "2", "-e", dir.toString))
    val c = ConfigurationReader.getJDBCConection("TESTDB")
    val rs = c.createStatement().executeQuery("SELECT COUNT(*), COUNT(NAME) FROM TESTER.ING")
    rs.next()
    // Four rows load (1, 2, 4, 5), and COUNT(NAME) skips row 4's null name, giving 3.
    assertEquals(4, rs.getInt(1))
    assertEquals(3, rs.getInt(2))
    c.close()
    assertEquals("3,three,c,2020-01-03", Source.fromFile(dir.resolve("rows.csv.FAILEDROWS").toFile).mkString.trim)
    assertTrue(Files.exists(dir.resolve("rows.csv.DESCRIPTION")))
  }
}
