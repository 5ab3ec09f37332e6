/*
 * Bounds a forward-looking window by time, from its first record's timestamp to `amount` past it,
 * inclusive. findWindow takes a partition's leading records within that span, and the merge
 * predicates measure candidates against the earlier window's head.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

class FutureTimeWindowExtractor[VALUE] (longTimeSeriesRDD: LongTimeSeriesRDD[VALUE], amount: Long) extends FutureWindowExtractor[VALUE](longTimeSeriesRDD) {
  override def findWindow(part: Iterator[(Long, VALUE)]): Iterator[(Long, VALUE)] = {
    if(part.isEmpty) {
      Iterator.empty
    } else {
      val first = part.next()
      if(part.isEmpty) {
        Iterator(first)
      } else {
        // takeWhile stops at the first record past the span, so timestamps 10, 12, 16, 13 with
        // amount 5 yield 10, 12.
        Iterator(first) ++ part.takeWhile(t2 => t2._1 - first._1 <= amount)
      }
    }
  }

  override def isWindowFull(window: Array[(Long, VALUE)]): Boolean = {
    window.last._1 - window.head._1 >= amount
  }

  override def shouldConcatenateWindow(prevWindow: Array[(Long, VALUE)], nextWindow: Array[(Long, VALUE)]): Boolean = {
    nextWindow.last._1 - prevWindow.head._1 <= amount
  }

  override def shouldConcatenateValue(prevWindow: Array[(Long, VALUE)], nextValue: (Long, VALUE)): Boolean = {
    nextValue._1 - prevWindow.head._1 <= amount
  }
}
