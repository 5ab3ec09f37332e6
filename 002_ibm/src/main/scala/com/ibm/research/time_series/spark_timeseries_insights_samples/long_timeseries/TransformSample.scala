package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

/**
  * The Sample show loading long series from file, and adapting it in the Long form 
  * then doing segmentation using the dynamic threshold model
  *
  * To run:
  * "spark-submit --class com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries.TransformSample ."
  */
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries._
import org.apache.spark.{SparkConf, SparkContext}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.transforms.scala_api.transformers._


object TransformSample {

  def main(args: Array[String]) {

    // load data and parse into (time-stamp, sensor-value) tuples
    val conf = new SparkConf()
      .setAppName("Spark-TS Long time series example")
      .setMaster("local")

    conf.set(
      "spark.io.compression.codec",
      "org.apache.spark.io.LZ4CompressionCodec")

    val sc = new SparkContext(conf)

    //Raw data

    val rdd = sc.textFile("./samples/src/test/resources/respirations01.txt").map(x => {
      // Field 0 is ignored, field 1 is the timestamp and field 2 the value; a line with fewer than
      // three comma-separated fields throws and fails the job.
      val split = x.split(",")
      // (timestamp, value)
      (split(1).toLong, split(2).toDouble)
    })

    // Raw timestamps are epoch milliseconds, while the series works in second units, so the factor
    // must match the input or segment times will be scaled wrongly.
    val timeFactor = TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND)
    //converting to TS rdd, where time unit is seconds and the timestamp is in milliseconds
    val tsRDD = LongTimeSeriesRDD.rdd(timeFactor, rdd).transform(SegmentationTransformers.dynamicThreshold[Double](0.2, 2.0, 15000))

    //printing out the TS segments
    tsRDD.rdd.foreach(x => println("timestamp: " + x._1 + " , segment: " + x._2.toString))

  }
}
