package com.ibm.research.time_series.spark_timeseries_insights_samples

import java.io.{ByteArrayOutputStream, PrintStream}

import org.apache.spark.sql.SparkSession

/** Runs a sample's main and returns what it printed; stops the Spark context the sample started. */
object SampleRunner {
  def run(main: => Unit): String = {
    val buffer = new ByteArrayOutputStream()
    val out = new PrintStream(buffer, true)
    val systemOut = System.out
    System.setOut(out)
    try Console.withOut(out)(main)
    finally {
      System.setOut(systemOut)
      SparkSession.builder().getOrCreate().stop()
    }
    buffer.toString
  }
}
