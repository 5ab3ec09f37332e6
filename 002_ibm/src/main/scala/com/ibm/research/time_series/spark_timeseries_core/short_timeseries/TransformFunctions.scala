/*
 * Wraps single-series transforms, two-series transforms and forecasting. Each method turns its
 * observation collections into time series with TimeSeries.fromObservations, applies the transform
 * or forecasting model, then reads values back over a timestamp window with getValues. The methods
 * differ mainly in how that window is chosen: the input's own span, a span built from both inputs,
 * a caller-given range, or the input's span stretched forward. Each call builds fresh series and
 * shares no state.
 */
package com.ibm.research.time_series.spark_timeseries_core.short_timeseries

import scala.reflect.ClassTag
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.core.transform.BinaryTransform
import com.ibm.research.time_series.core.transform.UnaryTransform
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel

/**
 * scala wrappers for TimeSeries transform and forecast functions
 */
private[short_timeseries] object TransformFunctions extends Serializable {
  def transformSeries[INPUT: ClassTag, OUTPUT: ClassTag](
    x: ObservationCollection[INPUT],
    t: UnaryTransform[INPUT, OUTPUT]): ObservationCollection[OUTPUT] = {

    import com.ibm.research.time_series.core.scala_api.utils.Implicits._
    
    val timeSeries = TimeSeries.fromObservations(x, false).transform(t)

    // The read window is x's first to last timestamp, so the output covers the input's span.
    val start = x.first().getTimestamp
    val end = x.last().getTimestamp()
    timeSeries.getValues(start, end)
  }

  def transformSeries[INPUT: ClassTag, INPUT2: ClassTag, OUTPUT: ClassTag](
    x: ObservationCollection[INPUT],
    y: ObservationCollection[INPUT2],
    t: BinaryTransform[INPUT, INPUT2, OUTPUT]): ObservationCollection[OUTPUT] = {
    import com.ibm.research.time_series.core.scala_api.utils.Implicits._

    val xF = x.first().getTimestamp()
    val yF = y.first().getTimestamp()
    val xL = x.last().getTimestamp()
    val yL = y.last().getTimestamp()

    // Window starts at the earlier of the two starts and ends at the earlier of the two ends, e.g.
    // x 10..50 and y 20..40 give 10..40.
    val first = if (xF < yF) xF else yF
    val last = if (xL < yL) xL else yL

    val timeSeries = TimeSeries.fromObservations(x).transform(TimeSeries.fromObservations(y), t)
    timeSeries.getValues(first, last)
  }

  def joinSeries[INPUT: ClassTag, INPUT2: ClassTag, OUTPUT: ClassTag](
    x: ObservationCollection[INPUT],
    y: ObservationCollection[INPUT2],
    t: BinaryTransform[INPUT, INPUT2, OUTPUT],
    start: Long,
    end: Long): ObservationCollection[OUTPUT] = {
    import com.ibm.research.time_series.core.scala_api.utils.Implicits._

    val timeSeries = TimeSeries.fromObservations(x).transform(TimeSeries.fromObservations(y), t)
    timeSeries.getValues(start, end)
  }

  def forecastSeries[INPUT: ClassTag](x: ObservationCollection[INPUT], model: ObservationForecastingModel[INPUT], howFar: Long): ObservationCollection[INPUT] = {
    import com.ibm.research.time_series.core.scala_api.utils.Implicits._

    val timeSeries = TimeSeries.fromObservations(x)
    // Forecasting is enabled before getValues, since that read extends beyond the observed data.
    timeSeries.setForecastingModeEnabled(model)
    
    val start = x.first().getTimestamp()
    // Stretches the window past the last observation, e.g. last 100 and howFar 5 read up to 105.
    val end = x.last().getTimestamp() + howFar
    timeSeries.getValues(start, end)
  }

}
