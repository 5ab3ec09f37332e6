/*
 * Runs SqlSample.main with Scala Console output captured, then checks that the printed tables
 * contain the expected rows and a mapped-column header; afterwards the shared SparkSession is
 * stopped.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.io.ByteArrayOutputStream

import org.apache.spark.sql.SparkSession
import org.junit.Assert.assertTrue
import org.junit.{After, Test}

class SqlSampleTest {

  @After def stop(): Unit = SparkSession.builder().getOrCreate().stop()

  @Test def printsTheFiveQueryResults(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(SqlSample.main(Array()))
    val lines = out.toString.split("\n").map(_.trim).toSeq
    // Each expected string must equal a whole trimmed output line, so the padding inside the cells
    // has to match exactly.
    Seq("|  8|    high-10.0|", "| 11| special--1.0|", "| 14|high-100000.0|", "|  3|   normal-8.0|", "|    4.24852912959201|",
      "|  3|   508.0|", "| 14|100500.0|").foreach(l => assertTrue(l, lines.contains(l)))
    assertTrue(lines.exists(_.startsWith("|UDF:TS_MAP(ts, UDF:TS_EXP_GT(UDF:TS_EXP_ID(), 2.0))|")))
  }
}
