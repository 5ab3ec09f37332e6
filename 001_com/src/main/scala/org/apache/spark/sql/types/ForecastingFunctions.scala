/*
 * Registers nine Spark SQL functions that turn numeric or boolean settings into forecaster
 * objects, and can drop them again. Seven of them wrap an algorithm in a ForecastingModel and hand
 * it to Forecasters.general, while Markov and VAR come from their own factory methods. register
 * must run before any SQL query names these functions. unregister drops them by name, so its list
 * must match the names registered here.
 */
package org.apache.spark.sql.types

import org.apache.spark.sql.SparkSession
import com.ibm.research.time_series.transforms.forecastors.Forecasters
import com.ibm.research.time_series.transforms.{scala_api => stsf}
import com.ibm.watson.pm.algorithms.BATS.BATSAlgorithm
import com.ibm.watson.pm.algorithms.HW.HWSAdditive
import com.ibm.watson.pm.algorithms.arima.{RegularARIMAAlgorithm, RegularARMAAlgorithm}
import com.ibm.watson.pm.algorithms.average.RegularAveraging
import com.ibm.watson.pm.algorithms.linear.RegularLinear
import com.ibm.watson.pm.algorithms.selecting.RegularDynamicSelectionAlgorithm
import com.ibm.watson.pm.models.ForecastingModel

object ForecastingFunctions {
  def register(spark: SparkSession): Unit = {
    // Each call builds a new algorithm and model from its arguments, so rows with different
    // settings get separate forecasters.
    spark.udf.register("TS_FORECAST_BATS", (trainingSampleSize: Int, boxCox: Boolean) =>
      Forecasters.general(new ForecastingModel(new BATSAlgorithm(trainingSampleSize, boxCox))))
    spark.udf.register("TS_FORECAST_HWS", (samplesPerSeason: Int, initialTrainingSeasons: Int) =>
      Forecasters.general(new ForecastingModel(new HWSAdditive(samplesPerSeason, initialTrainingSeasons))))
    spark.udf.register("TS_FORECAST_ARIMA", (minTrainingData: Int) =>
      Forecasters.general(new ForecastingModel(new RegularARIMAAlgorithm(minTrainingData))))
    spark.udf.register("TS_FORECAST_AUTO", (minTrainingData: Int) =>
      Forecasters.general(new ForecastingModel(new RegularDynamicSelectionAlgorithm(minTrainingData))))
    spark.udf.register("TS_FORECAST_ARMA", (minTrainingData: Int) =>
      Forecasters.general(new ForecastingModel(new RegularARMAAlgorithm(minTrainingData))))
    spark.udf.register("TS_FORECAST_LINEAR", (minTrainingData: Int, sampleHistoryLength: Int) =>
      Forecasters.general(new ForecastingModel(new RegularLinear(minTrainingData, sampleHistoryLength))))
    spark.udf.register("TS_FORECAST_AVERAGE", (minTrainingData: Int, sampleHistoryLength: Int) =>
      Forecasters.general(new ForecastingModel(new RegularAveraging(minTrainingData, sampleHistoryLength))))
    // The order goes straight to the Markov factory, with no ForecastingModel wrapper.
    spark.udf.register("TS_FORECAST_MARKOV", (order: Int) =>
      Forecasters.markov(order))
    // The backticks are needed because var is a Scala keyword, and this factory comes from the
    // scala_api package rather than the imported Forecasters.
    spark.udf.register("TS_FORECAST_VAR", (historyLen: Int) =>
      stsf.forecastors.Forecasters.`var`(historyLen))
  }
  def unregister(spark: SparkSession): Unit = {
    // Call only after register, because the statement has no IF EXISTS and a missing name makes it
    // fail.
    Array("TS_FORECAST_BATS", "TS_FORECAST_HWS", "TS_FORECAST_ARIMA", "TS_FORECAST_AUTO",
      "TS_FORECAST_ARMA", "TS_FORECAST_LINEAR", "TS_FORECAST_AVERAGE",
      "TS_FORECAST_MARKOV", "TS_FORECAST_VAR")
    .foreach(f => spark.sql(s"drop temporary function $f"))
  }
}
