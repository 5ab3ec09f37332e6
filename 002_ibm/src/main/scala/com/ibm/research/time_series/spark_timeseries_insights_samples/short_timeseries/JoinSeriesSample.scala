package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import com.ibm.research.time_series.core.scala_api.utils.Implicits
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.interpolators.Interpolators
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import org.apache.spark.{SparkConf, SparkContext}

/**
  * Sample showing how to join and align two time series
  */

object JoinSeriesSample {
  def main(args: Array[String]): Unit = {
    //CREATE SPARK CONTEXT
    val conf = new SparkConf().setAppName("join series sample").setMaster("local")
    conf.set("spark.io.compression.codec","org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)

    // CREATE 2 TIME SERIES
    val rdd = sc.parallelize(List(Implicits.Observation(1, 1.0),
      Implicits.Observation(3, 4.0),
      Implicits.Observation(7, 2.0),
      Implicits.Observation(11, 3.0),
      Implicits.Observation(12, 13.0),
      Implicits.Observation(14, 5.0),
      Implicits.Observation(16, 6.0)), 2)

    val rdd2 = sc.parallelize(List(Implicits.Observation(1, 1.0),
      Implicits.Observation(2, 4.0),
      Implicits.Observation(7, 2.0),
      Implicits.Observation(11, 3.0),
      Implicits.Observation(13, 13.0),
      Implicits.Observation(15, 5.0),
      Implicits.Observation(16, 7.0)), 2)

    // create a key value rdd of time series
    val rddWithKey = rdd.map(x => ("key", x))
    // Both series use the same key so the join and transform pair them.
    val rddWithKey2 = rdd2.map(x => ("key", x))

    // turn the pair of RDDs into a TimeSeriesRDD
    val tsRdd = TimeSeriesRDD.fromObservations(rddWithKey)
    val tsRdd2 = TimeSeriesRDD.fromObservations(rddWithKey2)

    // LEFT JOIN THE TWO SERIES - the result is another time series of the same size as the first one (left joined) and values coming from the second
    val (a1, a2) = tsRdd.leftAlignSeries(tsRdd2)(1, 1, interpolator = Some(Interpolators.linear))

    // create segments with a window of 3 and a step of 2 for the correlation
    val a1Seg = a1.segmentSeries(3, 2)

    // got to drop the optional
    val a2Seg = a2.mapSeriesValue(d => d.get).segmentSeries(3, 2)

    // calculate the correlation
    val correlation = a1Seg.transformSeries(a2Seg)(MathReducers.correlation)

    // print results
    correlation.printTimeSeriesRDD()
  }
}
