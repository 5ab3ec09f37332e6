/*
 * Exposes the Java forecastor factories to Scala code that works with Observation[Double]. Each
 * training-data method boxes every observation's value to java.lang.Double and converts the
 * collection with asJava. It then hands the collection to the Java factory of the same name and
 * casts the returned model back to ObservationForecastingModel[Double].
 */
package com.ibm.research.time_series.transforms.scala_api.forecastors

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation
import com.ibm.research.time_series.transforms.{forecastors => javaforecastors}
import com.ibm.watson.pm.models.IForecastingModel

import scala.collection.JavaConverters._

object Forecastors {

  /**
   * trainingData is implicit with an empty default, so when no implicit
   * Iterable[Observation[Double]] is in scope, the Java factory receives an empty list.
   */
  def average(implicit trainingData: Iterable[Observation[Double]] = Iterable.empty): ObservationForecastingModel[Double] =
    javaforecastors.Forecastors.average(trainingData.map(x => com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation[java.lang.Double](x.getTimeTick, x.getValue.asInstanceOf[java.lang.Double])).asJava).asInstanceOf[ObservationForecastingModel[Double]]

  def arima(implicit trainingData: Iterable[Observation[Double]] = Iterable.empty): ObservationForecastingModel[Double] =
    javaforecastors.Forecastors.arima(trainingData.map(x => com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation[java.lang.Double](x.getTimeTick, x.getValue.asInstanceOf[java.lang.Double])).asJava).asInstanceOf[ObservationForecastingModel[Double]]

  def linear(implicit trainingData: Iterable[Observation[Double]] = Iterable.empty): ObservationForecastingModel[Double] =
    javaforecastors.Forecastors.linear(trainingData.map(x => com.ibm.research.time_series.core.scala_api.utils.Implicits.Observation[java.lang.Double](x.getTimeTick, x.getValue.asInstanceOf[java.lang.Double])).asJava).asInstanceOf[ObservationForecastingModel[Double]]

  /**
   * Wraps an already built IForecastingModel instead of training from observations. The confidence
   * defaults to 1.0 and is passed on unchanged.
   */
  def general(iForecastingModel: IForecastingModel,
              confidence: Double=1.0): ObservationForecastingModel[Double] =
    javaforecastors.Forecastors.general(iForecastingModel, confidence).asInstanceOf[ObservationForecastingModel[Double]]
}
