/*
 * Runs per-partition work on arrays of (timestamp, value) pairs. The transform and resample
 * methods wrap the pairs as core time series through the helpers brought in by the Implicits
 * import, apply the operation, read back the range from start to end, and return plain pairs.
 * interpolateNulls fills null entries from neighbouring non-null values, and getHistory and
 * getFuture gather those neighbours from arrays padded with outside windows. filterWithInnerJoin
 * aligns one array to another's timestamps.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.transform

import com.ibm.research.time_series.core.transform.{BinaryTransform, UnaryTransform}
import com.ibm.research.time_series.core.scala_api.utils.Implicits
import com.ibm.research.time_series.core.utils.ObservationCollection
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD.MetaValue

import scala.collection.JavaConverters._
import scala.util.control.Breaks._
import scala.reflect.ClassTag

/**
  * Functions called by LongTimeSeriesRDD on the data of a single partition.
  */
private[long_timeseries] object TransformFunctions {
  /**
    * Function to map between two types/not change the type of the iterator.
    *
    * @param timeSeries    Time series data.
    * @param start         The start of the range to return.
    * @param end           The end of the range to return.
    * @param unaryTransform    The transform to apply to the time series.
    * @tparam INPUT  The type of the input.
    * @tparam OUTPUT The type of the output.
    * @return The transformed time series.
    */
  def transformSeries[INPUT: ClassTag, OUTPUT: ClassTag](
                                                          timeSeries: Array[(Long, INPUT)],
                                                          start: Long,
                                                          end: Long,
                                                          unaryTransform: UnaryTransform[INPUT, OUTPUT]): Iterator[(Long, OUTPUT)] = {
    import Implicits._

    // The array is read in its given order, so each pair becomes one observation at its own time
    // tick.
    val observations = Observations(timeSeries.map(x => Observation(x._1, x._2)))
    // The transform is applied to the whole partition before the range is cut, so it can use
    // points outside start to end.
    val ts = TimeSeries.fromObservations(observations).transform(unaryTransform)
    val transformedValues = ts.getValues(start, end)

    // Each returned observation turns back into a (timeTick, value) pair, in the order the
    // collection yields them.
    transformedValues.asScala.map(obs => (obs.timeTick, obs.getValue)).iterator
  }

  /**
   * Applies a binary transform to two partition arrays and returns its output between start and
   * end as pairs.
   */
  def bTransformSeries[INPUT: ClassTag, INPUT2: ClassTag, OUTPUT: ClassTag](
                                                          array1: Array[(Long, INPUT)],
                                                          array2: Array[(Long, INPUT2)],
                                                          start: Long,
                                                          end: Long,
                                                          binaryTransform: BinaryTransform[INPUT, INPUT2, OUTPUT]): Iterator[(Long, OUTPUT)] = {
    import Implicits._

    val observations1 = Observations(array1.map(x => Observation(x._1, x._2)))
    val ts = TimeSeries.fromObservations(observations1)
    val observations2 = Observations(array2.map(x => Observation(x._1, x._2)))
    val ts2 = TimeSeries.fromObservations(observations2)
    // The second series is passed with the transform, which decides how the two are matched by
    // time.
    val transformed = ts.transform(ts2, binaryTransform)

    transformed.getValues(start, end).asScala.map(x => (x.timeTick, x.getValue)).toIterator
  }

  /**
   * Resamples one partition at the given period, using the interpolator to make values at the new
   * ticks.
   */
  def resampleSeries[SOMETYPE: ClassTag](
                                          timeSeries: Array[(Long, SOMETYPE)],
                                          startSeries: Long,
                                          endSeries: Long,
                                          interpolator: (ObservationCollection[SOMETYPE], ObservationCollection[SOMETYPE], Long) => SOMETYPE,
                                          period: Long,
                                          historySize: Int, futureSize: Int): Iterator[(Long, SOMETYPE)] = {
    import Implicits._

    val observations = Observations(timeSeries.map(x => Observation(x._1, x._2)))
    val ts = TimeSeries.fromObservations(observations).resample(period, interpolator)

    // The filter keeps only ticks from startSeries to endSeries inclusive, even though getValues
    // is already given that range.
    ts.getValues(startSeries, endSeries).asScala
      .map(obs => (obs.timeTick, obs.getValue))
      .filter(x => x._1 >= startSeries && x._1 <= endSeries)
      .toIterator
  }

  def joinSeries[T: ClassTag, T2: ClassTag, OUTPUT: ClassTag]
  (x: Iterator[(Long, (T, T2))])(transform: BinaryTransform[T, T2, OUTPUT],
                          start: Long, end: Long): Iterator[(Long, OUTPUT)] = {
    null
  }

  /**
    * Replaces every null value of the series by the interpolator's result, using the non-null values
    * before it (including the history window) and after it (including the future window).
    */
  def interpolateNulls[T: ClassTag](series: Array[(Long, MetaValue[T])],
                                    historyWindow: Array[(Long, T)],
                                    futureWindow: Array[(Long, T)])(historySize: Int, futureSize: Int,
                                                                    interpolator: (ObservationCollection[T], ObservationCollection[T], Long) => T): Array[(Long, MetaValue[T])] = {
    // The output has the same length and timestamps as series; only null entries get new values.
    val seriesOut = new Array[(Long, MetaValue[T])](series.length)
    for (i <- series.indices) {
      val timestamp = series(i)._1
      val value = series(i)._2
      if (value.wasNull) {
        // the history window is prepended, so the current point is shifted by its length
        val history = getHistory(i + historyWindow.length, historyWindow.map(x => (x._1, new MetaValue[T](x._2))) ++ series, historySize)
        // The future window is appended, so index i keeps its place in the joined array.
        val future = getFuture(i, series ++ futureWindow.map(x => (x._1, new MetaValue[T](x._2))), futureSize)
        // The filled value is wrapped with true as its second argument, which is not done for
        // values copied unchanged.
        seriesOut(i) = (timestamp, new MetaValue[T](interpolator(history, future, timestamp), true))
      } else {
        // Non-null entries are copied as they are.
        seriesOut(i) = (timestamp, value)
      }
    }

    seriesOut
  }

  /**
    * Keeps the entries of arrayToModify whose timestamps match those of arrayStationary, in order.
    */
  def filterWithInnerJoin[T: ClassTag, T2: ClassTag](
                                      arrayStationary: Array[(Long, MetaValue[T])],
                                      arrayToModify: Array[(Long, MetaValue[T2])]): Array[(Long, MetaValue[T2])] = {
    // With no stationary timestamps there is nothing to match, and the early return keeps the
    // index lookup below in range.
    if (arrayStationary.length == 0) {
      new Array[(Long, MetaValue[T2])](0)
    } else {
      // The result has one slot per stationary timestamp; a slot that is never matched stays null.
      val result = new Array[(Long, MetaValue[T2])](arrayStationary.length)
      var stationaryIndex = 0
      breakable {
        for (x <- arrayToModify) {
          val timestamp = x._1
          // The scan only moves on after an exact match, so it relies on both arrays being in the
          // same time order. For example, stationary [10, 20] and arrayToModify [5, 10, 15, 20,
          // 25] fill slot 0 with 10 and slot 1 with 20.
          if (timestamp == arrayStationary(stationaryIndex)._1) {
            result(stationaryIndex) = x
            stationaryIndex += 1
            // Stopping once every slot is filled keeps stationaryIndex from running past the end;
            // in the example, 25 is never read.
            if (stationaryIndex == arrayStationary.length) break
          }
        }
      }
      result
    }
  }

  // collects up to historySize non-null values before index, nearest first
  private def getHistory[T](index: Int, values: Array[(Long, MetaValue[T])], historySize: Int): ObservationCollection[T] = {
    import Implicits._

    // Null entries are skipped but still passed over, so the window counts only non-null values.
    val history = scala.collection.mutable.ArrayBuffer[Observation[T]]()
    var i = index - 1
    // With historySize 0 the loop never runs and an empty collection comes back.
    while (history.size != historySize && i >= 0) {
      if (!values(i)._2.wasNull) history += Observation(values(i)._1, values(i)._2.value)
      i -= 1
    }
    Observations(history)
  }

  // collects up to futureSize non-null values after index, nearest first
  private def getFuture[T](index: Int, values: Array[(Long, MetaValue[T])], futureSize: Int): ObservationCollection[T] = {
    import Implicits._

    val future = scala.collection.mutable.ArrayBuffer[Observation[T]]()
    var i = index + 1
    // The scan stops at the end of values, so fewer than futureSize points come back near the end
    // of the data.
    while (future.size != futureSize && i < values.length) {
      if (!values(i)._2.wasNull) future += Observation(values(i)._1, values(i)._2.value)
      i += 1
    }
    Observations(future)
  }
}
