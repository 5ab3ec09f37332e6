/*
 * Loads tab-separated ticker rows into a DataFrame with timestamp, symbol and price columns. It
 * builds a TimeSeriesRDD from those column names, segments it with segment(6,6), applies the
 * correlation reducer pair-wise and prints the result. The org and akka loggers are silenced while
 * the object initialises, which happens before main runs.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.time.{ZoneId, ZonedDateTime}

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}

object NCrossTransformSample {

  import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers._

  import org.apache.log4j.{Level, Logger}
  Logger
    .getLogger("org")
    .setLevel(Level.OFF)
  Logger
    .getLogger("akka")
    .setLevel(Level.OFF)

  def main(args: Array[String]): Unit = {

    val conf = new SparkConf()
      .setAppName("n cross transform sample")
      .setMaster("local")

    conf.set("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
    val sc = new SparkContext(conf)
    val sqlContext = new SQLContext(sc)

    // The three names passed here refer to the StructField names declared in the loadObservations
    // schema.
    val tsRDD = TimeSeriesRDD
      .fromDataFrame[String, Double](loadObservations(sqlContext, "./samples/src/test/resources/ticker.tsv"), "symbol", "timestamp", "price")

    val pairWiseTsRDD = tsRDD.segment(6,6).pairWiseTransform(correlation)

    pairWiseTsRDD.print()
  }

  def loadObservations(sqlContext: SQLContext, path: String): DataFrame = {
    val rowRdd = sqlContext.sparkContext.textFile(path).map { line =>
      val tokens = line.split('\t')
      val dt = ZonedDateTime.of(tokens(0).toInt, tokens(1).toInt, tokens(2).toInt, 0, 0, 0, 0, ZoneId.systemDefault)
      val symbol = tokens(3)
      val price = tokens(4).toDouble
      // Row values are positional, so their order has to follow the schema: epoch millis, symbol,
      // price. A line with fewer than five tab fields, or a non-numeric date or price, throws once
      // the RDD is evaluated.
      Row(dt.toInstant.toEpochMilli, symbol, price)
    }
    val fields = Seq(
      StructField("timestamp", LongType, true),
      StructField("symbol", StringType, true),
      StructField("price", DoubleType, true)
    )
    val schema = StructType(fields)
    sqlContext.createDataFrame(rowRdd, schema)
  }

}
