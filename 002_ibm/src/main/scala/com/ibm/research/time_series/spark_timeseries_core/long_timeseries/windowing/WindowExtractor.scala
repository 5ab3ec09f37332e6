/*
 * Builds a map from RDD partition number to the window of records that partition needs. findWindow
 * runs on every partition in parallel, and the results are collected to the driver. Empty
 * partitions then borrow a window through findNonEmpty. Windows that isWindowFull rejects are
 * completed with fillWindow. The companion object builds the matching subclass and returns its
 * windows.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.LongTimeSeriesRDD

abstract class WindowExtractor [VALUE](longTimeSeriesRDD:LongTimeSeriesRDD[VALUE]) extends WindowFunctions[VALUE] with Serializable{

  /**
   * Computed once when the extractor is constructed, which runs a Spark job.
   */
  val windows = {

    // Records are tagged with their partition index and grouped, so each key holds everything that
    // partition's findWindow produced.
    val found = longTimeSeriesRDD
      .rdd
      .mapPartitionsWithIndex{case(index,partitionI)=> findWindow(partitionI).map(x=>(index,x))}
      .groupBy(_._1)
      .mapValues(_.map(_._2).toArray)
      .collectAsMap()
    // An empty partition finds no window, so it gets an empty one here, which filledEmpty fills
    // from its neighbours; callers look windows up by partition number. One with no data on that
    // side stays without a window, as before.
    val initialMap: Map[Int, Array[(Long, VALUE)]] = longTimeSeriesRDD.rdd.partitions.indices
      .map(index => (index, found.getOrElse(index, Array.empty[(Long, VALUE)]))).toMap

    // Lookups go to initialMap, so an empty partition borrows only from a partition that found its
    // own records; partitions that stay empty are dropped.
    val filledEmpty = initialMap.map{case(index,window)=>
      if(window.nonEmpty)
        (index,window)
      else
        (index, findNonEmpty(initialMap,index))}.filter(_._2.nonEmpty)

    // fillWindow gets filledEmpty, which may lack keys for the dropped partitions.
    filledEmpty.map{case(index,window)=>
      if(isWindowFull(window))
        (index,window)
      else
        (index,fillWindow(filledEmpty,index))}

  }

}

object WindowExtractor extends Serializable{

  /**
   * Same public shape as the three builders below: the amount is passed to the subclass, and the
   * windows come back keyed by partition index.
   */
  def futureTimeWindows[VALUE](longTimeSeriesRDD:LongTimeSeriesRDD[VALUE], amount:Long): Map[Int, Array[(Long, VALUE)]] = {
    new FutureTimeWindowExtractor[VALUE](longTimeSeriesRDD,amount).windows
  }

  def historyTimeWindows[VALUE](longTimeSeriesRDD:LongTimeSeriesRDD[VALUE], amount:Long): Map[Int, Array[(Long, VALUE)]] = {
    new HistoryTimeWindowExtractor[VALUE](longTimeSeriesRDD,amount).windows
  }

  def historyRecordWindows[VALUE](longTimeSeriesRDD:LongTimeSeriesRDD[VALUE], amount:Int): Map[Int, Array[(Long, VALUE)]] = {
    new HistoryRecordWindowExtractor[VALUE](longTimeSeriesRDD,amount).windows
  }

  def futureRecordWindows[VALUE](longTimeSeriesRDD:LongTimeSeriesRDD[VALUE], amount:Int): Map[Int, Array[(Long, VALUE)]] = {
    new FutureRecordWindowExtractor[VALUE](longTimeSeriesRDD,amount).windows
  }

}
