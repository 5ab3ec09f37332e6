/*
 * Converts arrays of (timestamp, value) pairs into core library time series, applies unary
 * transforms, binary transforms or interpolation to them, and reads the results back as
 * (timestamp, value) iterators over a start–end range. interpolateNulls fills entries flagged
 * wasNull with an interpolated value. getHistory and getFuture supply that interpolation with the
 * nearest non-null neighbours, taken from the series plus its surrounding history and future
 * windows. filterWithInnerJoin keeps the entries of one array whose timestamps line up with
 * another array's timestamps.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.transform

import com.ibm.research.time_series.core.constants.BlockMode
import com.ibm.research.time_series.core.observation.Observation
import com.ibm.research.time_series.core.scala_api.utils.Implicits
import com.ibm.research.time_series.core.transform.{BinaryTransform, UnaryTransform}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD.MetaValue

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

private [long_timeseries] object TransformFunctions {
  // Each pair becomes an Observation and the transform is applied to the built series, after which
  // only the values between start and end are read out.
  def transformSeries[INPUT:ClassTag, OUTPUT:ClassTag](timeSeries : Array[(Long, INPUT)], start : Long, end : Long, unaryTransform : UnaryTransform[INPUT, OUTPUT]) : Iterator[(Long, OUTPUT)] = {
    val ts = Implicits.TimeSeries.fromObservations(Implicits.Observations(timeSeries.map(x => Implicits.Observation(x._1, x._2)):_*)).transform(unaryTransform)
    // NON_BLOCK mode is passed here, while the binary and interpolation variants call getValues
    // without a block mode.
    val transformedValues = ts.getValues(start, end, BlockMode.NON_BLOCK)
    transformedValues.asScala.map(obs => (obs.getTimestamp, obs.getValue)).iterator
  }

  def bTransformSeries[INPUT:ClassTag,INPUT2:ClassTag, OUTPUT:ClassTag](array1 : Array[(Long, INPUT)], array2 : Array[(Long, INPUT2)], start : Long, end : Long, binaryTransform : BinaryTransform[INPUT, INPUT2, OUTPUT]) : Iterator[(Long, OUTPUT)] = {
    val ts = Implicits.TimeSeries.fromObservations(Implicits.Observations(array1.map(x => Implicits.Observation(x._1, x._2)):_*))
    val ts2 = Implicits.TimeSeries.fromObservations(Implicits.Observations(array2.map(x => Implicits.Observation(x._1, x._2)):_*))

    ts.transform(ts2,binaryTransform).getValues(start, end).asScala.map(obs => (obs.getTimestamp, obs.getValue)).toIterator
  }

  def interpolateSeries[SOMETYPE:ClassTag](timeSeries : Array[(Long, SOMETYPE)], startSeries : Long, endSeries : Long, interpolator: (Iterable[Implicits.Observation[SOMETYPE]], Iterable[Implicits.Observation[SOMETYPE]], Long) => SOMETYPE, period : Long, historySize : Int, futureSize : Int) : Iterator[(Long,SOMETYPE)] = {
    val ts = Implicits.TimeSeries.fromObservations(Implicits.Observations(timeSeries.map(x => Implicits.Observation(x._1, x._2)):_*)).interpolate(period, historySize, futureSize, Some(interpolator))
    // The filter keeps only timestamps inside the inclusive start–end range, dropping any other
    // points that getValues returns.
    ts.getValues(startSeries, endSeries).asScala.map(obs => (obs.getTimestamp, obs.getValue)).filter(x => x._1 >= startSeries && x._1 <= endSeries).toIterator
  }

  def joinSeries[T: ClassTag,T2 : ClassTag, OUTPUT : ClassTag](x : Iterator[(Long, (T,T2))])(transform: BinaryTransform[T,T2,OUTPUT],start : Long, end : Long) : Iterator[(Long, OUTPUT)] = {
    null
  }

  /**
    * Fill in the nulls in the input series using all the data in series along with historyWindow and futureWindow lookaheads as necessary
    *
    * @param series series with possible null values
    * @param historyWindow backward lookahead
    * @param futureWindow forward lookahead
    * @param historySize target history size to form a complete point
    * @param futureSize target future size to form a complete point
    * @param interpolator assuming both  historySize and futureSize window will be passed to the interpolator (it should check the sizes of history/future)
    * @return an array with all null values in series replaced by the interpolator
    */
  def interpolateNulls[T:ClassTag](series : Array[(Long, MetaValue[T])], historyWindow : Array[(Long, T)], futureWindow : Array[(Long, T)])(historySize : Int, futureSize : Int, interpolator: (Iterable[Implicits.Observation[T]], Iterable[Implicits.Observation[T]], Long) => T) = {
    val seriesOut = new Array[(Long, MetaValue[T])](series.length)
    for(i <- series.indices) {
      val timestamp = series(i)._1
      val value= series(i)._2
      if(value.wasNull) {
        // History is searched in historyWindow prepended to series, so position i in series
        // becomes i + historyWindow.length there; future is searched in series followed by
        // futureWindow, so i is unchanged. Filled values keep wasNull = true. Neighbours come from
        // the input series rather than seriesOut, so a null filled earlier in this loop is never
        // used as a neighbour.
        seriesOut(i) = (timestamp, MetaValue[T](interpolator(getHistory(i + historyWindow.length,historyWindow.map(x => (x._1, MetaValue[T](x._2))) ++ series, historySize), getFuture(i, series ++ futureWindow.map(x => (x._1, MetaValue[T](x._2))), futureSize), timestamp), wasNull = true))
      }
      else {
        seriesOut(i) = (timestamp, value)
      }
    }

    seriesOut

  }

  // Walks backward from index - 1, skipping wasNull entries, until historySize observations are
  // found or the array start is reached, so the result is ordered nearest first. Example: with
  // index 4, historySize 2 and index 2 null, the observations come from indices 3 and 1.
  private def getHistory[T](index : Int, values : Array[(Long, MetaValue[T])], historySize : Int) : Iterable[Implicits.Observation[T]] = {
    val history = new scala.collection.mutable.ArrayBuffer[Observation[T]]()

    var i = index - 1
    while(history.size != historySize && i >= 0) {
      if(!values(i)._2.wasNull)
        history += Implicits.Observation(values(i)._1, values(i)._2.value)
      i = i - 1
    }
    history
  }

  // Mirrors getHistory, walking forward from index + 1 and returning at most futureSize non-null
  // observations in ascending position order.
  private def getFuture[T](index : Int, values : Array[(Long, MetaValue[T])], futureSize : Int) : Iterable[Implicits.Observation[T]] = {
    val future = new scala.collection.mutable.ArrayBuffer[Observation[T]]()

    var i = index + 1
    while(future.size != futureSize && i < values.length) {
      if(!values(i)._2.wasNull)
        future += Implicits.Observation(values(i)._1, values(i)._2.value)
      i = i + 1
    }
    future
  }

  // The result always has arrayStationary.length slots. A slot is filled when arrayToModify
  // reaches the timestamp at the current stationary position, so matching relies on both arrays
  // listing their timestamps in the same order. Example: stationary [1,3] and toModify [1,2,3]
  // keep the entries at 1 and 3.
  def filterWithInnerJoin[T:ClassTag,T2:ClassTag](arrayStationary: Array[(Long,MetaValue[T])], arrayToModify: Array[(Long,MetaValue[T2])]): Array[(Long, MetaValue[T2])] = {
    if(arrayStationary.length == 0)
      new Array[(Long,MetaValue[T2])](0)
    else {
      val result = new Array[(Long,MetaValue[T2])](arrayStationary.length)
      var stationaryIndex = 0
      // walk arrayToModify once, keeping entries whose timestamps match the next stationary timestamp
      scala.util.control.Breaks.breakable {
        arrayToModify.foreach(x => {
          val timestamp = x._1
          if (timestamp == arrayStationary(stationaryIndex)._1) {
            result(stationaryIndex) = x
            stationaryIndex = stationaryIndex + 1
            // Once every stationary timestamp is matched the scan stops, because the next
            // comparison would otherwise index past the end of arrayStationary.
            if (stationaryIndex == arrayStationary.length) {
              scala.util.control.Breaks.break()
            }
          }
        })
      }
      result
    }
  }
}
