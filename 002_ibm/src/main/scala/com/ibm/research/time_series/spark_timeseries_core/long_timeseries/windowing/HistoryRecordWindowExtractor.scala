/*
 * Caps a backward-looking window at `amount` records: findWindow keeps a partition's last `amount`
 * records, and the predicates allow merging only while the combined count stays within `amount`.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

class HistoryRecordWindowExtractor[VALUE] (longTimeSeriesRDD: LongTimeSeriesRDD[VALUE], amount: Int) extends HistoryWindowExtractor[VALUE](longTimeSeriesRDD) {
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
    // With amount 2 and records a, b, c it yields b, c; a shorter partition is returned whole.
    partition.toArray.takeRight(amount).toIterator
  }
}
