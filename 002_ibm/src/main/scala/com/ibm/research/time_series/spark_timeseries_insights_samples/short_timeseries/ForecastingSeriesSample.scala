/**
  * use this sample to forecast series from an existing series
  *
  */

package com.ibm.research.time_series.spark_timeseries_insights_samples.short_timeseries

import java.util.Properties

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.scala_api.utils.Implicits.{Observation, Observations}
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.short_timeseries.TimeSeriesRDD
import com.ibm.watson.pm.PMException
import com.ibm.watson.pm.algorithms.arima.RegularARIMAAlgorithm
import com.ibm.watson.pm.models.{ForecastingModel, IForecast, IForecastingModel}
import com.ibm.watson.pm.timeseries.TimeUnits
import org.apache.spark.sql.SparkSession


object ForecastingSeriesSample {

  class DoubleForecastingModel(fm: IForecastingModel) extends ObservationForecastingModel[Double] with Serializable {
    var confidence: Double = 1.0 // confidence level used to compute the forecast bounds

    override def setConfidence(v: Double): Unit = confidence = v

    override def getValuesFromForecast(t1: Long, t2: Long): ObservationCollection[Double] = {
      val result = Observations.empty

      try {
        val f: IForecast = fm.forecastAt(t1, t2, fm.getAverageInterval)

        val values = f.getValues
        val bounds = f.getBounds(confidence)

        // Forecast timestamps start at the forecast's start time and advance by its average
        // interval, one step per value.
        var timestamp = f.getStartTime
        for (i <- 0 until values.length) {
          val p = new Properties()
          p.put("forecast", "true") // this part will help distinguish actual values from the forecasted values
          // Each bounds row holds the lower and upper limit at the current confidence level.
          p.put("bounds_floor", bounds(i)(0).toString) // lower bound
          p.put("bounds_ceiling", bounds(i)(1).toString) // upper bound
          result.add(new Observation[Double](
            timestamp,
            values(i), p))
          timestamp += f.getAverageInterval
        }
      }
      catch {
        // Any failure is printed and passed on to the caller, so an empty or partly filled
        // collection is never returned in its place.
        case ex: Exception => {
          ex.printStackTrace()
          throw new RuntimeException(ex)
        }
      }

      result
    }

    override def isInitialized(): Boolean = fm.isInitialized

    override def updateModel(observation: Observation[Double]): Unit = {
      try {
        // Observations at or before the model's last update time are skipped, so duplicate or
        // out-of-order timestamps never reach the model.
        if (observation.getTimestamp > fm.getLastTimeUpdated) {
          fm.updateModel(TimeUnits.Undefined, observation.getTimestamp, observation.getValue)
        }
      }
      catch {
        case ex: PMException => ex.printStackTrace()
      }
    }

    override def resetModel(): Unit = fm.resetModel()

    override def getAverageInterval(): Long = fm.getAverageInterval
  }

  def main(args: Array[String]): Unit = {
    val session = SparkSession.builder
      .master("local[*]")
      .appName("forecast series sample")
      .config("spark.io.compression.codec", "org.apache.spark.io.LZ4CompressionCodec")
      .getOrCreate()

    val forecastingModel = new DoubleForecastingModel(new ForecastingModel(new RegularARIMAAlgorithm))

    val allValues = session.sparkContext.textFile("./samples/src/test/resources/R_ARIMA_DataSet1.csv")
      .zipWithIndex // assign timestamps - use the index as the timestamp
      .map(obs => ("arima", obs._2, obs._1.toDouble)) // key is "arima", timestamp is the index, value is the time series value
      .cache()
    println("original size:" + allValues.collect().length)

    import session.implicits._
    val tsRdd = TimeSeriesRDD.fromDataset(session.createDataset(allValues))

    val forecastTsRDD = tsRdd.forecastSeries(forecastingModel, 20)

    forecastTsRDD.printTimeSeriesRDD()

    println("final size:" + forecastTsRDD.collectSeries("arima").size)
  }
}
