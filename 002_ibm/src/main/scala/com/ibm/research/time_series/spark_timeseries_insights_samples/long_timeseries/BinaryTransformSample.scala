/*
 * Reads comma-separated lines into timestamped double observations and builds a long time series
 * RDD from them. It derives a second series by adding random noise to each value, then combines
 * the two through a binary transform that sums values paired by an inner join on time. The results
 * are collected to the driver and printed.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers
import com.ibm.research.time_series.core.scala_api.TSFunctionUtils
import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.core.transform.BinaryTransform
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import org.apache.spark.{SparkConf, SparkContext}

object BinaryTransformSample {

  /**
   * evaluate computes its output on demand for the range t1 to t2. With the inner join, only
   * timestamps present in both the left and right series survive, and each surviving value is x +
   * y.
   */
  val addBoth = new BinaryTransform[Double, Double, Double] {
    override def evaluate(t1: Long, t2: Long, inclusive: Boolean): ObservationCollection[Double] = {
      timeSeriesLeft.asScala.transform(timeSeriesRight.asScala, JoinTransformers.innerJoin(TSFunctionUtils.bMapFunction((x: Double, y: Double) =>
        x + y))).ts.getValues(t1, t2, inclusive)
    }
  }

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf()
      .setAppName("Spark-TS Long time series example")
      .setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)

    val observations = sc.textFile("./samples/src/test/resources/respirations01.txt")
      .map(x => {
        // Column 1 becomes the Long timestamp and column 2 the Double value. A line with fewer
        // than three fields, or with non-numeric text in them, throws.
        val split = x.split(",")
        Observation(split(1).toLong, split(2).toDouble)
      })

    val ts = LongTimeSeriesRDD.fromObservations(observations)
    val ts2 = ts.map(x => x + Math.random())

    ts.transform[Double, Double](ts2)(addBoth).collect.foreach(println)

  }

}
