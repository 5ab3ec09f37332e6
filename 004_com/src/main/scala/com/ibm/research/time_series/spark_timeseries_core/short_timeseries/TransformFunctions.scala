/*
 * Wraps one ObservationCollection as an in-memory time series, applies a unary or binary transform
 * or a forecasting model to it, and hands the result back as an ObservationCollection. Every
 * method builds its series fresh from the collections passed in, so the object keeps no state
 * between calls.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel
import com.ibm.research.time_series.core.scala_api.utils.Implicits.TimeSeries
import com.ibm.research.time_series.core.transform.{BinaryTransform, UnaryTransform}
import com.ibm.research.time_series.core.utils.{ObservationCollection => OC, Prediction}

import scala.reflect.ClassTag

private[short_timeseries] object TransformFunctions extends Serializable {
  /**
   * The output is read back only over the span from x's first to x's last time tick, so it covers
   * the same range as the input.
   */
  def transformSeries[INPUT : ClassTag, OUTPUT: ClassTag](x : OC[INPUT], t : UnaryTransform[INPUT,OUTPUT]): OC[OUTPUT] = {
    val series = TimeSeries.fromObservations(x, false).transform(t)
    val firstTick = x.first.getTimeTick
    val lastTick = x.last.getTimeTick
    series.getValues(firstTick,lastTick)
  }

  /**
   * The read window runs from the earlier of the two first ticks to the earlier of the two last
   * ticks. For example, with x spanning 5..20 and y spanning 10..15, values are read over 5..15.
   */
  def transformSeries[INPUT : ClassTag,INPUT2 : ClassTag,OUTPUT: ClassTag](x : OC[INPUT],y : OC[INPUT2], t : BinaryTransform[INPUT,INPUT2,OUTPUT]) : OC[OUTPUT] = {
    val xF = x.first.getTimeTick
    val yF = y.first.getTimeTick
    val xL = x.last.getTimeTick
    val yL = y.last.getTimeTick
    val first = if( xF < yF ) xF else yF
    val last = if( xL < yL ) xL else yL
    val series = TimeSeries.fromObservations(x)
    val transformed : com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries[OUTPUT]= series.transform(TimeSeries.fromObservations(y),t)
    transformed.getValues(first,last)
  }

  def joinSeries[INPUT : ClassTag,INPUT2 : ClassTag,OUTPUT: ClassTag](x : OC[INPUT],y : OC[INPUT2], t : BinaryTransform[INPUT,INPUT2,OUTPUT], start : Long, end : Long) : OC[OUTPUT] = {
    val series = TimeSeries.fromObservations(x)
    // The output is gathered with collect(true) rather than through a tick window.
    series.transform(TimeSeries.fromObservations(y),t).collect(true)
  }

  /**
   * Returns numPredictions forecast values from model at the given confidence, each wrapped in a
   * Prediction.
   */
  def forecastSeries[INPUT : ClassTag](x : OC[INPUT], model : ObservationForecastingModel[INPUT], numPredictions : Int, confidence : Double) : OC[Prediction[INPUT]] = {
    val timeSeries = TimeSeries.fromObservations(x)
    timeSeries.forecast(numPredictions,model,confidence)
  }
}
