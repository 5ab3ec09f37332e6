/*
 * Reads one number per line from a CSV file and uses each line's position as its timestamp under
 * the single key arima. It then forecasts with the arima model from Forecasters and prints the
 * result, along with the sizes before and after.
 */
package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.research.time_series.transforms.scala_api.forecastors.Forecasters
import org.apache.spark.sql.SparkSession

object ForecastingSeriesSample {

  def main(args: Array[String]): Unit = {
    // Create a SparkSession
    val session = SparkSession.builder
      .master("local[*]")
      .appName("forecast series sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    import session.implicits._

    val forecastingModel = Forecasters.arima

    // zipWithIndex numbers lines from 0, so the nth value gets time n. cache keeps the parsed rows
    // for reuse after the collect below.
    val allValues = session.sparkContext.textFile("./samples/src/test/resources/R_ARIMA_DataSet1.csv")
      .zipWithIndex()
      .map(obs => ("arima", obs._2, obs._1.toDouble))
      .cache()

    println(s"original size:${allValues.collect().length}")

    val tsRdd = TimeSeriesRDD.fromDataset(session.createDataset(allValues))

    val forecastTsRDD = tsRdd.forecast(20, forecastingModel, 0.99)

    forecastTsRDD.print()

    println(s"final size:${forecastTsRDD.collectSeries("arima").size}")
  }
}
