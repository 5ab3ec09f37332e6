/*
 * Gives Scala callers typed handles on the Java forecaster factories. Most methods only cast the
 * Java model, which works because generic type arguments are erased and not checked at runtime.
 * The var forecaster needs a real adapter instead: it wraps one Java model, converts each
 * Array[Double] to a java List going in and each predicted List back to an array coming out, and
 * sends reset, train and predict to that same instance so they share its state.
 */
package com.ibm.research.time_series.transforms.scala_api.forecastors

import java.{lang, util}

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.utils.{ObservationCollection, Prediction}
import com.ibm.watson.pm.models.IForecastingModel

import scala.collection.JavaConverters._

object Forecasters {
  /**
   * The cast converts no values: elements arrive as boxed java.lang.Double and are unboxed when
   * read as Double.
   */
  def average: ObservationForecastingModel[Double] = com.ibm.research.time_series.transforms.forecastors.Forecasters.average().asInstanceOf[ObservationForecastingModel[Double]]
  def arima: ObservationForecastingModel[Double] = com.ibm.research.time_series.transforms.forecastors.Forecasters.arima().asInstanceOf[ObservationForecastingModel[Double]]
  def linear: ObservationForecastingModel[Double] = com.ibm.research.time_series.transforms.forecastors.Forecasters.linear().asInstanceOf[ObservationForecastingModel[Double]]
  def bats(trainingSampleSize: Int, boxCox: Boolean = true)(implicit confidence: Double = 1.0): ObservationForecastingModel[Double] = com.ibm.research.time_series.transforms.forecastors.Forecasters.bats(trainingSampleSize, boxCox).asInstanceOf[ObservationForecastingModel[Double]]
  def general(iForecastingModel: IForecastingModel): ObservationForecastingModel[Double] = com.ibm.research.time_series.transforms.forecastors.Forecasters.general(iForecastingModel).asInstanceOf[ObservationForecastingModel[Double]]

  /**
   * The type parameter is passed straight through, so no cast is needed.
   */
  def markov[T](order: Int): ObservationForecastingModel[T] = com.ibm.research.time_series.transforms.forecastors.Forecasters.markov(order)

  def `var`(historyLen: Int): ObservationForecastingModel[Array[Double]] = {
    val jForecaster = com.ibm.research.time_series.transforms.forecastors.Forecasters.`var`(historyLen)
    new ObservationForecastingModel[Array[Double]] {
      override def resetModel(): Unit = {
        jForecaster.resetModel()
      }

      override def trainModel(observations: ObservationCollection[Array[Double]]): Boolean = {
        import com.ibm.research.time_series.core.scala_api.utils.Implicits.ObservationCollectionImplicits
        // Each array becomes a java List of boxed doubles, the shape the wrapped model trains on.
        jForecaster.trainModel(observations.mapValues(a => a.toSeq.map(Double.box).asJava))
      }

      override def predict(numPredictions: Int, confidence: Double): ObservationCollection[Prediction[Array[Double]]] = {
        import com.ibm.research.time_series.core.scala_api.utils.Implicits.ObservationCollectionImplicits

        val predictions: ObservationCollection[Prediction[util.List[lang.Double]]] = jForecaster.predict(numPredictions, confidence)
        // Values and bounds are copied into new arrays by unboxing each element, a null lower or
        // upper bound stays null rather than being converted, and the error is passed on
        // unchanged.
        predictions.mapValues(p => new Prediction[Array[Double]](p.getValue.asScala.toArray.map(_.asInstanceOf[Double]),
          if (Option(p.getLowerBound).isDefined) p.getLowerBound.asScala.toArray.map(_.asInstanceOf[Double]) else null,
          if (Option(p.getUpperBound).isDefined) p.getUpperBound.asScala.toArray.map(_.asInstanceOf[Double]) else null,
          p.getError))
      }
    }
  }
}
