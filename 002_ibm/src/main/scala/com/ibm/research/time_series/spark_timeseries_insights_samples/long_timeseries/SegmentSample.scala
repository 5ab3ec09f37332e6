/*
 * Builds a time series RDD from the respiration file and cuts it into time segments, with both
 * segmentByTime arguments set to five minutes. It applies MathReducers.average to each segment and
 * prints the results on the driver.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.long_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits._
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.TimeFactor
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import org.apache.spark.{SparkConf, SparkContext}

object SegmentSample {
  def main(args: Array[String]) {

    val conf = new SparkConf().setAppName("Spark-TS Long time series example").setMaster("local")
    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)
    val rdd = sc.textFile("./samples/src/test/resources/respirations01.txt").map(x => {
      val split = x.split(",");
      (split(1).toLong,split(2).toDouble)
    })
    // 5.minutes comes from the Implicits import; timestamps are declared as milliseconds.
    val tsRDD = LongTimeSeriesRDD.rdd(TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND), rdd).
      segmentByTime(5.minutes,5.minutes).transform(MathReducers.average)
    // collect pulls every averaged segment into driver memory before printing.
    tsRDD.collect.foreach(println)

  }
}
