/*
 * Checks the sequence and item-set matchers on small series whose ticks are their positions 0, 1,
 * 2 and so on. Each matcher returns an Option of the matched observations. The threshold kind
 * decides what is compared: PS the share of pattern items found, PM the share of observations
 * matched, and MS the share spanned from the first to the last match.
 */
package com.ibm.research.time_series.ml.scala_api

import com.ibm.research.time_series.core.utils.{ObservationCollection, Observations}
import com.ibm.research.time_series.ml.scala_api.Implicits._
import com.ibm.research.time_series.ml.scala_api.itemset_mining.functions.ItemSetMatchers
import com.ibm.research.time_series.ml.scala_api.sequence_mining.functions.SequenceMatchers
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold.{MS, PM, PS}
import com.ibm.research.time_series.ml.sequence_mining.containers.{ItemSet, ItemSetSequence}
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

import scala.collection.JavaConverters._

class MatchersTest {

  /**
   * Tick equals index, so the expected tick lists double as positions.
   */
  private def series[T](values: T*): ObservationCollection[T] = {
    val b = Observations.newBuilder[T]()
    values.zipWithIndex.foreach { case (v, i) => b.add(i.toLong, v) }
    b.result()
  }

  /**
   * Fails with NoSuchElementException on a None, so only call it where a match is expected.
   */
  private def ticks(oc: Option[ObservationCollection[_]]): Seq[Long] = oc.get.asScala.map(_.getTimeTick).toSeq

  /**
   * Builds a pattern of one-item sets in the given order.
   */
  private def pattern(items: String*) = new ItemSetSequence[String](items.map(i => Seq(i).itemSet()).itemSet)

  @Test def subsequencesMatchInOrderWithGapsByThresholdKind(): Unit = {
    val s = series(Seq("a").itemSet(), Seq("x").itemSet(), Seq("b", "z").itemSet(), Seq("c").itemSet(), Seq("y").itemSet())
    // a, b and c are found in order at ticks 0, 2 and 3, skipping x; {b} matches inside {b, z}.
    assertEquals(Seq(0L, 2L, 3L), ticks(SequenceMatchers.subseq[String, Int](1.0, PS).apply(pattern("a", "b", "c"), s)))
    // Two of the three pattern items is 0.67, which reaches 0.6, while the 0.7 threshold below
    // fails.
    assertEquals(Seq(0L, 2L), ticks(SequenceMatchers.subseq[String, Int](0.6, PS).apply(pattern("a", "b", "q"), s)))
    assertTrue(SequenceMatchers.subseq[String, Int](0.7, PS).apply(pattern("a", "b", "q"), s).isEmpty)
    // span 0..3 is 4 of 5 observations; the 3 matched ones are 3 of 5
    assertTrue(SequenceMatchers.subseq[String, Int](0.8, MS).apply(pattern("a", "b", "c"), s).isDefined)
    // Under PM the 3 matched observations give 0.6, below the 0.8 threshold.
    assertTrue(SequenceMatchers.subseq[String, Int](0.8, PM).apply(pattern("a", "b", "c"), s).isEmpty)
    assertTrue(SequenceMatchers.subseq[String, Int](0.6, PM).apply(pattern("a", "b", "c"), s).isDefined)
  }

  @Test def seqNeedsEqualItemSetsAndSublistContainedOnesBackToBack(): Unit = {
    val s = series(Seq("a").itemSet(), Seq("b", "z").itemSet(), Seq("c").itemSet())
    // seq needs equal item sets, and {b} differs from {b, z}.
    assertTrue(SequenceMatchers.seq[String, Int].apply(pattern("a", "b"), s).isEmpty)
    val bzc = new ItemSetSequence[String](Seq(Seq("b", "z").itemSet(), Seq("c").itemSet()).itemSet)
    // {b, z} then {c} match back to back at ticks 1 and 2.
    assertEquals(Seq(1L, 2L), ticks(SequenceMatchers.seq[String, Int].apply(bzc, s)))
    // sublist accepts a and b at adjacent ticks 0 and 1; a and c are not adjacent, so that pattern
    // finds nothing.
    assertEquals(Seq(0L, 1L), ticks(SequenceMatchers.sublist[String, Int](0.5).apply(pattern("a", "b"), s)))
    assertTrue(SequenceMatchers.sublist[String, Int](0.5).apply(pattern("a", "c"), s).isEmpty)
  }

  @Test def subsetsTakeTheFirstOccurrenceOfEachItem(): Unit = {
    // Plain strings rather than item sets; a appears twice.
    val s = series("a", "x", "b", "a", "y")
    val set = new ItemSet[String](java.util.Arrays.asList("a", "b"))
    // The first a at tick 0 is taken, not the later one at tick 3.
    assertEquals(Seq(0L, 2L), ticks(ItemSetMatchers.subset[String, Int]().apply(set, s)))
    assertTrue(ItemSetMatchers.subset[String, Int]().apply(new ItemSet[String](java.util.Arrays.asList("a", "q")), s).isEmpty)
    // Under PS one of the two items found is 0.5, which meets the threshold.
    assertTrue(ItemSetMatchers.subset[String, Int](0.5, PS).apply(new ItemSet[String](java.util.Arrays.asList("a", "q")), s).isDefined)
    // two found of five observations; the run a, x, b is three of five
    assertTrue(ItemSetMatchers.subset[String, Int](0.5, PM).apply(set, s).isEmpty)
    // MS returns the whole run from tick 0 to tick 2, including the unmatched x.
    assertEquals(Seq(0L, 1L, 2L), ticks(ItemSetMatchers.subset[String, Int](0.6, MS).apply(set, s)))
  }
}
