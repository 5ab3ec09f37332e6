/*
 * Each test runs a sample's main through SampleRunner.run, which collects what the sample prints
 * and stops its Spark session. The test then checks for a fragment of that text, whose timestamps
 * and values come from the sample resource files. A test fails when its fragment is missing or
 * when the sample throws.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples

import com.ibm.research.time_series.spark_timeseries_insights_samples.SampleRunner.run
import com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries._
import com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries._
import org.junit.Assert.assertTrue
import org.junit.Test

/** The 002 samples on the files under samples/src/test/resources. */
class Samples002Test {
  /**
   * Only the first 2000 characters of the output go into the failure message, which keeps long
   * Spark logs out of the report.
   */
  private def has(out: String, text: String): Unit = assertTrue(s"no '$text' in:\n${out.take(2000)}", out.contains(text))

  private val args = Array[String]()

  @Test def timePartitioner(): Unit = {
    val out = run(TimePartitionerSample.main(args))
    has(out, "rdd start: 1471501046442")
    has(out, "rdd end: 1471902576187")
  }

  /**
   * The fragment spans a line break, so the two observations must be printed on consecutive lines
   * and in this order.
   */
  @Test def segment(): Unit = has(run(SegmentSample.main(args)), "TimeStamp: 1434135300000 Value: 14.9269\nTimeStamp: 1434135600000 Value: 15.0325\n")

  @Test def slice(): Unit = has(run(SliceSample.main(args)), "start: 1434133767099\nend: 1434138207090\nnumber of partitions: 2")

  @Test def interpolate(): Unit = has(run(InterpolateSample.main(args)), "(1434135540000,18.6334079)\n(1434135600000,10.61780")

  @Test def transform(): Unit = has(run(TransformSample.main(args)), "timestamp: 1434134387099 , segment: Segment[1434134387099,")

  @Test def binaryTransform(): Unit = {
    // 2 * 14.957 plus noise in [0, 1)
    val value = "TimeStamp: 1434133767099 Value: ([0-9.]+)".r.findFirstMatchIn(run(BinaryTransformSample.main(args))).get.group(1).toDouble
    assertTrue(value >= 29.914 && value < 30.914)
  }

  @Test def kMeans(): Unit = has(run(KMeansClusteringSample.main(args)), "(S1,")

  @Test def kMeans2(): Unit = has(run(KMeansClusteringSample2.main(args)), "(CWWA,")

  @Test def featureBased(): Unit = has(run(FeatureBasedClusteringSample.main(args)), "(S4,")

  @Test def granger(): Unit = has(run(GrangerSample.main(args)), "MS : TimeStamp: ")
}
