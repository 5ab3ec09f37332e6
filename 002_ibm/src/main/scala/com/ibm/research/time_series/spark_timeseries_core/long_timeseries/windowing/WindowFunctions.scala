package com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing

/**
 * Windows are arrays of (Long, VALUE) pairs. Every map passed to these functions is keyed by RDD
 * partition index, as built in WindowExtractor.windows, and findWindow's output is tagged with
 * that index there.
 */
trait WindowFunctions[VALUE] {

  /**
    * Determines if a window is full
    */
  def isWindowFull(window: Array[(Long, VALUE)]): Boolean
  /**
    * Determines if two windows should be concatenated
    */
  def shouldConcatenateWindow(prevWindow: Array[(Long, VALUE)], nextWindow: Array[(Long, VALUE)]): Boolean
  /**
    * Determines if a value and a window should be concatenated
    */
  def shouldConcatenateValue(prevWindow: Array[(Long, VALUE)], nextValue: (Long, VALUE)): Boolean
  /**
    *  Function invoked on a partition index in order to get the completed window belonging to that partition
    */
  def fillWindow(windowMap: Map[Int, Array[(Long, VALUE)]], index: Int): Array[(Long, VALUE)]
  /**
    * Function invoked on an empty window partition in order to get the first non-empty window starting at an index
    */
  def findNonEmpty(windowMap: Map[Int, Array[(Long, VALUE)]], index: Int): Array[(Long, VALUE)]
  /**
    *  Function invoked on an RDD partition in order to get the windows that begin at each partition.
    */
  def findWindow(partition: Iterator[(Long, VALUE)]): Iterator[(Long, VALUE)]

}
