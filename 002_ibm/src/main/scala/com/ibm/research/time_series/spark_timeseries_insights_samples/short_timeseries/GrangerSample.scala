/*
 * Reads tab-separated daily prices into a Spark Dataset of (symbol, epoch milliseconds, price). It
 * builds two time series collections from the same file, with the second shifted up by one, and
 * prints the Granger causality between them. `main` calls `loadObservations` once for each
 * collection.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.sql.Timestamp
import java.time.{ZoneId, ZonedDateTime}

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.transformers.StatTransformers
import org.apache.spark.sql.{Dataset, Encoders, SparkSession}

object GrangerSample {
  def loadObservations(sparkSession: SparkSession, path: String): Dataset[(String, Long, Double)] = {
    val rowRdd = sparkSession.sparkContext
      .textFile(path)
      .map { line =>
        //ticker.tsv lines are in the format of year\tmonth\tday\tsymbol\tprice
        val tokens = line.split('\t')
        // Each date becomes midnight in the JVM's default time zone, so the millisecond keys
        // depend on the machine's zone. A line with fewer than five fields, or with non-numeric
        // fields, throws when Spark evaluates it.
        val dt = ZonedDateTime.of(tokens(0).toInt, tokens(1).toInt, tokens(2).toInt, 0, 0, 0, 0, ZoneId.systemDefault)
        val symbol = tokens(3)
        val price = tokens(4).toDouble
        (symbol, Timestamp.from(dt.toInstant).getTime, price)
      }
    // The encoder order matches the (String, Long, Double) tuple built in the map.
    sparkSession.createDataset(rowRdd)(Encoders.tuple(Encoders.STRING, Encoders.scalaLong, Encoders.scalaDouble))
  }

  def main(args: Array[String]): Unit = {
    val session = SparkSession.builder().master("local[*]")
      .appName("granger sample")
      .config("spark.io.compression.codec","org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    val tsRDD = TimeSeriesRDD.fromDataset(loadObservations(session, "./samples/src/test/resources/ticker.tsv"))

    // Each value is increased by one, so a price of 10.0 becomes 11.0.
    val tsRDD2 = TimeSeriesRDD.fromDataset(loadObservations(session, "./samples/src/test/resources/ticker.tsv")).mapSeriesValue(d => d+1)

    val causality = tsRDD.transformSeries(tsRDD2)(StatTransformers.grangerCausality(20,2,2))

    causality.printTimeSeriesRDD()
  }
}
