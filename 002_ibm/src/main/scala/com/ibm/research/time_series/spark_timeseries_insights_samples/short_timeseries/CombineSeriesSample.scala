package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.sql.Timestamp
import java.time.{ZoneId, ZonedDateTime}

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers
import org.apache.spark.sql.{Dataset, Encoders, SparkSession}

object CombineSeriesSample {
  def loadObservations(sparkSession: SparkSession, path: String): Dataset[(String, Long, Double)] = {
    val rowRdd = sparkSession.sparkContext.textFile(path)
      .map(line => {
        val tokens = line.split('\t')
        // Dates are built at midnight in the machine's default zone, so the same file yields
        // different epoch timestamps on machines in different zones. Each line must hold year,
        // month, day, symbol and price separated by tabs; a short or non-numeric line throws and
        // fails the job.
        val dt = ZonedDateTime.of(tokens(0).toInt, tokens(1).toInt, tokens(2).toInt, 0, 0, 0, 0, ZoneId.systemDefault)
        val symbol = tokens(3)
        val price = tokens(4).toDouble
        (symbol, Timestamp.from(dt.toInstant).getTime, price)
      })

    // Encoder order must match the tuple above: symbol as key, epoch millis as time, price as
    // value.
    sparkSession.createDataset(rowRdd)(Encoders.tuple(Encoders.STRING, Encoders.scalaLong, Encoders.scalaDouble))
  }

  def main(args: Array[String]): Unit = {
    val session = SparkSession.builder
      .master("local[*]")
      .appName("combine series sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    // this is an example how to combine two different time series
    val DAY = 1000*60*60*24 // one day in milliseconds
    val tsRDD = TimeSeriesRDD.fromDataset(loadObservations(session, "./samples/src/test/resources/ticker.tsv"))

    // segment the time series by one day segments, stepping a quarter of a day between segments
    val segTS1 = tsRDD.segmentSeriesByTime(DAY, DAY / 4)

    // create a second time series with some variation and segment it in the same way as the first one
    val segTS2 = tsRDD.mapSeriesValue(x => x + Math.random()).segmentSeriesByTime(DAY, DAY / 4)

    // now combine the two time series to get a correlation coefficient for each segment within each series
    val correlation = segTS1.transformSeries(segTS2)(MathReducers.correlation)

    correlation.printTimeSeriesRDD()
  }
}
