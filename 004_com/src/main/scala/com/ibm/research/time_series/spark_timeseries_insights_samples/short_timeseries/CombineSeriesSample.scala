/*
 * Builds a ticker series from a tab-separated file, makes a second copy with random noise added,
 * segments both by time and prints the correlation reducer applied across the two segmented
 * series. main drives the flow, and loadObservations turns each line into a (symbol, epoch millis,
 * price) row.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import org.apache.spark.sql.{Encoders, SparkSession}

/**
 * Samples the combine operation of two TimeSeriesRDD instances
 *
 */
object CombineSeriesSample {

  def main(args: Array[String]): Unit = {
    // Create a SparkSession
    val session = SparkSession.builder
      .master("local[*]")
      .appName("combine series sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    // Milliseconds per day, 86,400,000, so DAY / 4 is 21,600,000; the product still fits in an
    // Int.
    val DAY = 1000 * 60 * 60 * 24
    val tsRDD = TimeSeriesRDD.fromDataset(loadObservations(session, "./samples/src/test/resources/ticker.tsv"))
    val segTS1 = tsRDD.segmentByTime(DAY, DAY / 4)

    // Each value gets its own random offset in [0, 1), so this series is a noisy copy of the
    // first.
    val segTS2 = tsRDD.map(_ + Math.random()).segmentByTime(DAY, DAY / 4)

    val correlation = segTS1.transform(segTS2)(MathReducers.correlation())

    correlation.print()
  }

  def loadObservations(sparkSession: SparkSession, path: String) = {
    import java.time.ZoneId
    import java.time.ZonedDateTime
    val rowRdd = sparkSession.sparkContext.textFile(path).map { line =>
      // tab separated: year, month, day, symbol, price
      val tokens = line.split('\t')
      val dt = ZonedDateTime.of(tokens(0).toInt, tokens(1).toInt, tokens(2).toInt, 0, 0, 0, 0, ZoneId.systemDefault)
      val symbol = tokens(3)
      val price = tokens(4).toDouble
      (symbol, java.sql.Timestamp.from(dt.toInstant).getTime, price)
    }
    sparkSession.createDataset(rowRdd)(Encoders.tuple(Encoders.STRING, Encoders.scalaLong, Encoders.scalaDouble))
  }
}
