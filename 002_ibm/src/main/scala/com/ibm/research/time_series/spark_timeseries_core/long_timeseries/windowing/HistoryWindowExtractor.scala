/*
 * Extends a partition's window backward in time. An empty partition takes the nearest earlier
 * non-empty window, and a partial one prepends earlier windows whole, or value by value, as the
 * subclass's tests allow.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

abstract class HistoryWindowExtractor [VALUE](longTimeSeriesRDD:LongTimeSeriesRDD[VALUE]) extends WindowExtractor[VALUE](longTimeSeriesRDD) {

  override def findNonEmpty(windowMap: Map[Int, Array[(Long, VALUE)]], index: Int): Array[(Long, VALUE)] = {
    // Scans down from index-1 to 0, so the nearest earlier partition wins; for index 0 the range
    // is empty and the partition keeps its own window.
    val optIndex = (index-1 to 0 by -1).find(i=>windowMap(i).nonEmpty)
    if(optIndex.isDefined)
      windowMap(optIndex.get)
    else
      windowMap(index)
  }

  override def fillWindow(windowMap: Map[Int, Array[(Long, VALUE)]], index: Int): Array[(Long, VALUE)] =
     // foldRight over ascending keys visits the nearest lower partition first; for index 3 the
     // order is 2, 1, 0, each prepended to the growing window.
     windowMap.keys.filter(_ < index).toSeq.sorted.foldRight(windowMap(index))((cur,agg)=>{
        if(shouldConcatenateWindow(agg,windowMap(cur)))
              windowMap(cur) ++ agg
        else
          windowMap(cur).foldRight(agg)((nextCur,nextAgg)=>{
            if(shouldConcatenateValue(nextAgg,nextCur))
              Array(nextCur) ++ nextAgg
            else
              nextAgg
          })
      })

}
