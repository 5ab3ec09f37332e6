/*
 * Adds forward-looking merging to the hooks that subclasses define, by walking a map of per-index
 * windows toward higher indices.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

abstract class FutureWindowExtractor[VALUE] (longTimeSeriesRDD: LongTimeSeriesRDD[VALUE]) extends WindowExtractor[VALUE](longTimeSeriesRDD) {
  override def findNonEmpty(windowMap: Map[Int, Array[(Long, VALUE)]], index: Int): Array[(Long, VALUE)] = {
    // Looks up indices from index+1 to the map size minus one, so keys are expected to run from 0
    // with no gaps; with no nonempty later window it falls back to the window at `index`.
    val optIndex = (index+1).until(windowMap.size).find(i => windowMap(i).nonEmpty)
    if(optIndex.isDefined) {
      windowMap(optIndex.get)
    } else {
      windowMap(index)
    }
  }

  override def fillWindow(windowMap: Map[Int, Array[(Long, VALUE)]], index: Int): Array[(Long, VALUE)] = {
    // Later keys are visited in ascending order: a whole window is appended when
    // shouldConcatenateWindow allows; otherwise each record is tested by shouldConcatenateValue,
    // and rejected ones are skipped while later keys are still tried.
    windowMap.keys.filter(_ > index).toSeq.sorted.foldLeft(windowMap(index)) {
      (agg: Array[(Long, VALUE)], cur: Int) => {
        if(shouldConcatenateWindow(agg, windowMap(cur))) {
          agg ++ windowMap(cur)
        } else {
          windowMap(cur).foldLeft(agg)(
            (nextAgg: Array[(Long, VALUE)], nextCur: (Long, VALUE)) => {
              if(shouldConcatenateValue(nextAgg, nextCur)) {
                nextAgg ++ (Array(nextCur))
              } else {
                nextAgg
              }
          })
        }
      }
    }
  }
}
