package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

class HistoryTimeWindowExtractor[VALUE] (longTimeSeriesRDD: LongTimeSeriesRDD[VALUE], amount: Long) extends HistoryWindowExtractor[VALUE](longTimeSeriesRDD) {
    override def findWindow(partition: Iterator[(Long, VALUE)]): Iterator[(Long, VALUE)] = {
      val partToArray = partition.toArray
      // Returns early because last throws on an empty array.
      if(partToArray.isEmpty) {
        Iterator.empty
      } else {
        val initialArray = Array(partToArray.last)
        mineForLast(partToArray, initialArray).toIterator
      }
    }

    // Linear Recursive
    def mineForLast(data: Array[(Long, VALUE)], currentArray: Array[(Long, VALUE)]): Array[(Long, VALUE)] = {
      // Grows the suffix one record per call while the next earlier record lies within `amount`
      // of the last one, until it covers all data. With
      // timestamps 1, 4, 8, 9 and amount 5, it returns 4, 8, 9. Call depth equals the result
      // length.
      if(currentArray.length == data.length || currentArray.last._1 - data(data.length - currentArray.length - 1)._1 > amount) {
        currentArray
      } else{
        mineForLast(data, data.takeRight(currentArray.length+1))
      }
    }

    override def isWindowFull(window: Array[(Long, VALUE)]): Boolean = {
      window.last._1 - window.head._1 >= amount
    }

    /**
     * The previous window lies later in time, so the span is its last minus the next window's
     * head.
     */
    override def shouldConcatenateWindow(prevWindow: Array[(Long, VALUE)], nextWindow: Array[(Long, VALUE)]): Boolean = {
      prevWindow.last._1 - nextWindow.head._1 <= amount
    }

    override def shouldConcatenateValue(prevWindow: Array[(Long, VALUE)], nextValue: (Long, VALUE)): Boolean = {
      prevWindow.last._1 - nextValue._1 <= amount
    }
}
