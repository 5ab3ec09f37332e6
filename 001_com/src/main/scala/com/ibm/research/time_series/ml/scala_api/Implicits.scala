package com.ibm.research.time_series.ml.scala_api

import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet

import scala.collection.JavaConverters._

/**
 * Builds the mining containers from Scala sequences: `Seq(a, b).itemSet` is the item set {a, b}, and a
 * sequence of item sets `.itemSet` is the Java list a sequence of item sets is kept in.
 */
object Implicits {

  implicit class seqToItemSet[T](seq: Seq[T]) {
    def itemSet(): ItemSet[T] = new ItemSet[T](seq.asJava)
  }

  /**
   * More specific than seqToItemSet, so a sequence of item sets becomes a list of them, not one
   * item set holding item sets.
   */
  implicit class seqToItemSetList[T](seq: Seq[ItemSet[T]]) {
    def itemSet: java.util.List[ItemSet[T]] = new java.util.ArrayList[ItemSet[T]](seq.asJava)
  }
}
