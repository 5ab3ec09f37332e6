package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.{Files, StandardCopyOption}

import org.apache.commons.io.FileUtils
import org.apache.spark.sql.SparkSession
import org.junit.Assert.assertTrue
import org.junit.{After, Test}

class SampleTest {

  /** where Sample reads the exports: what is there is put back after the test, and the folders it makes are removed */
  private val dir = new File("/Users/sample-user/Documents/work/time-series/data/SPIDER-AI/DataSet/11203-PRD")
  private val made = Iterator.iterate(dir)(_.getParentFile).takeWhile(!_.exists).toList.lastOption
  private val names = Seq("OS", "JVM", "IOPS").map(k => s"output${k}Data_2018-12-19to2019-01-23.csv")
  private val found = names.map(name => new File(dir, name).toPath).map(p => p -> (if (Files.exists(p)) Some(Files.readAllBytes(p)) else None))

  @After def stop(): Unit = {
    SparkSession.builder().getOrCreate().stop()
    found.foreach {
      case (p, Some(bytes)) => Files.write(p, bytes)
      case (p, None) => Files.deleteIfExists(p)
    }
    made.foreach(FileUtils.deleteDirectory)
  }

  /** the three exports go where Sample reads them; two hosts, each with two cpu_system spikes */
  @Test def describesTheIopsSeriesAndMinesTheMetricsAbnormalBeforeEachSpike(): Unit = {
    dir.mkdirs()
    names.foreach(name =>
      Files.copy(getClass.getResourceAsStream(s"/spider/$name"), new File(dir, name).toPath, StandardCopyOption.REPLACE_EXISTING))
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(Sample.main(Array()))
    val lines = out.toString.split("\n").toSeq
    val table = lines.filter(_.startsWith("|11203_")).map(_.split("\\|").map(_.trim).toSeq.drop(1)).map(c => c.head -> c).toMap
    // per host: inter-arrival 300000 ms, 96 readings, max 20.0 only where hostA's read time jumps
    assertTrue(Seq("300000", "300000", "300000.0").forall(v => table("11203_hostB").slice(1, 4).contains(v)))
    assertTrue(table("11203_hostA")(11) == "96" && table("11203_hostA")(15) == "20.0" && table("11203_hostB")(15) == "3.4")
    // four spikes: cpu total and memory run high before each, read time before hostA's two
    assertTrue(lines.exists(_.contains("11203_hostA1545187800000=[TimeStamp: 1545188400000 Value: mem_used_cat=INTENSE-HIGH")))
    val model = lines.last
    Seq("({cpu_total_cat=INTENSE-HIGH,mem_used_cat=INTENSE-HIGH},4)", "({iops_read_time_cat=INTENSE-HIGH},2)")
      .foreach(s => assertTrue(model, model.contains(s)))
  }
}
