/*
 * Caps a forward-looking window at `amount` records: findWindow keeps a partition's first `amount`
 * records, and the predicates report a window full or allow merging only while the combined count
 * stays within `amount`.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

class FutureRecordWindowExtractor[VALUE] (longTimeSeriesRDD: LongTimeSeriesRDD[VALUE], amount: Int) extends FutureWindowExtractor[VALUE](longTimeSeriesRDD) {
  override def isWindowFull(window: Array[(Long, VALUE)]): Boolean = {
    window.length >= amount
  }

  override def shouldConcatenateWindow(prevWindow: Array[(Long, VALUE)], nextWindow: Array[(Long, VALUE)]): Boolean = {
    prevWindow.length + nextWindow.length <= amount
  }

  override def shouldConcatenateValue(prevWindow: Array[(Long, VALUE)], nextValue: (Long, VALUE)): Boolean = {
    prevWindow.length + 1 <= amount
  }

  override def findWindow(partition: Iterator[(Long, VALUE)]): Iterator[(Long, VALUE)] = {
    // Reads the whole partition into an array first; with amount 3 and records a to e it yields a,
    // b, c.
    partition.toArray.take(amount).toIterator
  }
}
