package com.ibm.research.time_series.ml.scala_api

import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet

import scala.collection.JavaConverters._

/**
 * Views that build the mining containers from Scala sequences.
 */
object Implicits {

  /** Seq(a, b).itemSet is the item set {a, b} */
  implicit class seqToItemSet[T](seq: Seq[T]) {
    def itemSet(): ItemSet[T] = new ItemSet[T](seq.asJava)
  }

  /** a sequence of item sets as the Java list the containers hold */
  implicit class seqOfItemSetsToList[T](seq: Seq[ItemSet[T]]) {
    def itemSet: java.util.List[ItemSet[T]] = new java.util.ArrayList[ItemSet[T]](seq.asJava)
  }
}
